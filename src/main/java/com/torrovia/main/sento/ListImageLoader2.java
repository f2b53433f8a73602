/*
 * Pairs an image URL with a LimpeChiSiamo row holder: getView creates one from a row's URL and
 * ViewHolder, and CaricaImmagineSponsor finds it by comparing getUrl with a loaded image URI.
 */
package com.torrovia.main.sento;

import java.io.Serializable;

public class ListImageLoader2 implements Serializable
{

	private String strUrl = "";
	private  LimpeChiSiamo.ViewHolder sponsorLogo = null;


	public ListImageLoader2()
	{

		super();

	}

	public ListImageLoader2(String strUrl, LimpeChiSiamo.ViewHolder holder)
	{
		super();
		this.strUrl = strUrl;
		this.sponsorLogo = holder;

	}

	public String getUrl()
	{
		return strUrl;
	}

	public void setUrl(String strUrl)
	{
		this.strUrl = strUrl;
	}

	public  LimpeChiSiamo.ViewHolder getHoldersponsor () {
		return sponsorLogo ;
	}
	public void setHoldersponsor ( LimpeChiSiamo.ViewHolder holdersponsor) {
		this.sponsorLogo = holdersponsor;
	}
}

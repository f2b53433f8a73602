/*
 * Serializable pair of an image URL and the Espositori row holder meant to receive that image; the
 * no-argument constructor leaves the URL empty and the holder null.
 */
package com.torrovia.main.sento;

import java.io.Serializable;

public class ListImageLoader implements Serializable
{

	private String strUrl = "";
	private  Espositori.ViewHolder sponsorLogo = null;


	public ListImageLoader()
	{

		super();

	}

	public ListImageLoader(String strUrl, Espositori.ViewHolder holder)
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

	public  Espositori.ViewHolder getHoldersponsor () {
		return sponsorLogo ;
	}
	public void setHoldersponsor ( Espositori.ViewHolder holdersponsor) {
		this.sponsorLogo = holdersponsor;
	}
}

/*
 * Holds one event's configuration as a flat, mutable set of mostly String values, plus one
 * ImageView and two lists. Values come in through the wide positional constructor, which fills
 * most fields at once, or one field at a time through the setters. The one-argument constructor
 * fills only the event id. Nothing is parsed, validated or derived here: dimensions, colors and
 * codes stay as text, and each getter returns exactly what was stored, or null if nothing was. The
 * class is declared Serializable and has no other behavior besides toString.
 */
package info.parser.config;

import android.widget.ImageView;

import com.torrovia.main.sento.AdditionalField;
import com.torrovia.main.sento.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * Every field starts as null and stays null until a constructor or setter assigns it, so callers
 * must null-check any getter result before they use it.
 */
public class Configurazione implements Serializable{


	/**
	 * Event identifier. It is the only field the one-argument constructor sets, and it is the
	 * second argument of the wide constructor, not the first.
	 */
	private String event_id = null;
	private String download=null;
	private String link = null;
	private String name = null;
	private String header = null; 
	/**
	 * Sizes are kept as text exactly as supplied. Any conversion to numbers happens in callers,
	 * which have to cope with null or non-numeric values.
	 */
	private String header_width=null;
	private String header_height=null;
	/**
	 * Filled from the com_img, com_img_wid and com_img_hei arguments of the wide constructor.
	 */
	private String community_image=null;
	private String community_image_width=null;
	private String community_image_height=null;
	private String icon = null; 
	private String icon_width=null;
	private String icon_height=null;
	private String logo = null; 
	private String type = null; 
	private String datestart = null; 
	private String dateend = null; 
	private String details = null; 
	private String location = null; 
	private String site = null; 
	private String twitter = null;
	private String fb = null;
	private String youtube = null;
	private String pinterest = null;
	private String instagram = null;
	/**
	 * Stored as given. The wide constructor sets this pair and then the D-suffixed pair below, in
	 * that argument order.
	 */
	private String totBtn=null;
	private String codiciBtn=null;

	private String totBtnD=null;
	private String codiciBtnD=null;

	/**
	 * Filled from the constructor's red, green and blue arguments and kept as strings, so any
	 * range or format is up to whoever reads them.
	 */
	private String R =null;
	private String G =null;
	private String B =null;


	/**
	 * Set only through their own setters. Neither constructor assigns this second triple, so it
	 * reads null until setR2, setG2 and setB2 run.
	 */
	private String R2 =null;
	private String G2 =null;
	private String B2 =null;

	/**
	 * menu0 to menu23 come from the wide constructor. menu24 to menu28 are set only through their
	 * setters and otherwise remain null.
	 */
	private String menu0 =null;
	private String menu1 =null;
	private String menu2 =null;
	private String menu3 =null;
	private String menu4 =null;
	private String menu5 =null;
	private String menu6 =null;
	private String menu7 =null;
	private String menu8 =null;
	private String menu9 =null;
	private String menu10 =null;
	private String menu11 =null;
	private String menu12 =null;
	private String menu13 =null;
	private String menu14 =null;
	private String menu15 =null;
	private String menu16 =null;
	private String menu17 =null;
	private String menu18 =null;
	private String menu19 =null;
	private String menu20 =null;
	private String menu21 =null;
	private String menu22 =null;
	private String menu23 =null;
	private String menu24 =null;
	private String menu25 =null;
	private String menu26 =null;
	private String menu27 =null;
	private String menu28 =null;

	/**
	 * These three are the last plain strings the wide constructor fills before the view argument.
	 */
	private String voto =null;
	private String messaggi =null;
	private String mail =null;

	/**
	 * Unlike every other scalar field, this holds a live view reference rather than text. It is
	 * stored as passed and returned unchanged.
	 */
	private ImageView imageheader =null;

	/**
	 * tipoAccesso is filled by the wide constructor. accessType below is a separate field that
	 * only its setter fills, and nothing keeps the two in step.
	 */
	private String tipoAccesso =null;
	private String codiceP =null;
	private String brand =null;

	/**
	 * These three photo fields are filled from the wide constructor's last three arguments and can
	 * be replaced through their setters.
	 */
	private String foto =null;
	private String speaker_photo=null;
	private String attendee_photo=null;

	/**
	 * Neither sfondoHome nor accessType has a constructor argument, so both read null until set
	 * explicitly.
	 */
	private String sfondoHome =null;
	private String accessType =null;

	/**
	 * Set only through setHeaderHome and independent of header.
	 */
	private String headerHome =null;

	/**
	 * None of these four has a constructor argument. They are populated, if at all, through
	 * setters.
	 */
	private String meetings =null;
	private String guests =null;
	private String recovery =null;
	private String signup =null;

	/**
	 * The sponsor images and links are set only through setters. Each pair is independent, so a
	 * link can be present while its image is null, or the reverse.
	 */
	private String topsponsor =null;
	private String bottomsponsor =null;
	private String topsponsorlink =null;
	private String bottomsponsorlink =null;
	/**
	 * Held by reference. setTags stores the caller's list itself, so later changes to that list
	 * show through getTags.
	 */
	private List<Tag> tags =null;

	/**
	 * Same ownership as tags: the list passed to the setter is the list returned by the getter.
	 */
	private List<AdditionalField> additionalFields =null;
	
	/**
	 * Minimal constructor. It records only the id and leaves every other field null for setters to
	 * fill.
	 */
	public Configurazione(String id){
		this.event_id=id;
	}

	/**
	 * The arguments are positional and almost all are Strings, so swapping two neighbors still
	 * compiles and silently lands values in the wrong fields. Note that download comes before id.
	 * Fields with no argument here, such as menu24 to menu28, R2 to B2, headerHome, the sponsor
	 * fields, tags and additionalFields, remain null.
	 */
	public Configurazione(String download,String id, String link,
			String name, String header,String header_width,String header_height,String com_img,
			String com_img_wid,String com_img_hei,String icon,String icon_wid,String icon_heig,String logo,
			String type, String datestart, String dateend, 
			String details, String location, String site,String twitter, String fb,
			String youtube,String pinterest,String instagram,String totBtn,String codiciBtn,
			String totBtnD,String codiciBtnD,
			String red, String green, String blue, 
			String menu0,String menu1,String menu2,String menu3,String menu4,String menu5,String menu6,
			String menu7,String menu8,String menu9,String menu10,String menu11,String menu12,String menu13,String menu14,String menu15,String menu16,String menu17,String menu18,
			String menu19,String menu20,String menu21,String menu22,String menu23,
			String voto,String messaggi,String mail,ImageView img,String tipoAccesso,String codiceP,String brand,String image,
			String foto,String foto_speaker){

		// Each argument goes straight into its field with no null check, trimming or copying, so a
		// null argument simply leaves that field null.
		this.download=download;
		this.event_id = id;
		this.link = link;
		this.name = name;
		this.header = header;
		this.header_width = header_width;
		this.header_height = header_height;
		this.community_image=com_img;
		this.community_image_width = com_img_wid;
		this.community_image_height = com_img_hei;
		// the icon is set from its own argument
		this.icon=icon;
		this.icon_width = icon_wid;
		this.icon_height = icon_heig;
		this.logo = logo;
		this.type = type;
		this.datestart = datestart;
		this.dateend = dateend;
		this.details = details;
		this.location = location;
		this.site = site;
		this.twitter = twitter;
		this.fb = fb;
		this.youtube = youtube;
		this.pinterest = pinterest;
		this.instagram = instagram;
		this.totBtn = totBtn;
		this.codiciBtn = codiciBtn;
		this.totBtnD=totBtnD;
		this.codiciBtnD=codiciBtnD;

		// The red, green and blue arguments fill R, G and B. R2, G2 and B2 are not touched here.
		this.R = red;
		this.G = green;
		this.B = blue;

		// Only menu0 through menu23 are taken here, one per menu argument in numeric order.
		this.menu0 = menu0;
		this.menu1 = menu1;
		this.menu2 = menu2;
		this.menu3 = menu3;
		this.menu4 = menu4;
		this.menu5 = menu5;
		this.menu6 = menu6;
		this.menu7 = menu7;
		this.menu8 = menu8;
		this.menu9 = menu9;
		this.menu10 = menu10;
		this.menu11 = menu11;
		this.menu12 = menu12;
		this.menu13 = menu13;
		this.menu14 = menu14;
		this.menu15 = menu15;
		this.menu16 = menu16;
		this.menu17 = menu17;
		this.menu18 = menu18;
		this.menu19 = menu19;
		this.menu20 = menu20;
		this.menu21 = menu21;
		this.menu22 = menu22;
		this.menu23 = menu23;
		// voto, messaggi and mail follow directly after menu23 in the argument list.
		this.voto = voto;
		this.messaggi = messaggi;
		this.mail = mail;

		// The view is stored by reference, so this object and the caller share the same ImageView
		// instance.
		this.imageheader=img;

		// Only tipoAccesso is filled here. accessType stays null.
		this.tipoAccesso=tipoAccesso;
		this.codiceP=codiceP;

		this.brand=brand;

		this.foto=image;

		this.speaker_photo=foto;
		this.attendee_photo=foto_speaker;
	}

	

	/**
	 * Returns the stored list itself, or null if setAdditionalFields was never called. A caller
	 * that modifies the returned list changes this configuration's state.
	 */
	public List<AdditionalField> getAdditionalFields() {
		return additionalFields;
	}

	/**
	 * Replaces the reference without copying. Passing null clears the field.
	 */
	public void setAdditionalFields(List<AdditionalField> additionalFields) {
		this.additionalFields = additionalFields;
	}

	/**
	 * Null unless setMenu28 has been called, since no constructor fills menu28.
	 */
	public String getMenu28() {
		return menu28;
	}

	public void setMenu28(String menu28) {
		this.menu28 = menu28;
	}

	/**
	 * The sponsor getters return null unless the matching setter ran, because neither constructor
	 * assigns these fields.
	 */
	public String getTopsponsor() {
		return topsponsor;
	}

	public void setTopsponsor(String topsponsor) {
		this.topsponsor = topsponsor;
	}

	public String getBottomsponsor() {
		return bottomsponsor;
	}

	public void setBottomsponsor(String bottomsponsor) {
		this.bottomsponsor = bottomsponsor;
	}

	public String getTopsponsorlink() {
		return topsponsorlink;
	}

	public void setTopsponsorlink(String topsponsorlink) {
		this.topsponsorlink = topsponsorlink;
	}

	public String getBottomsponsorlink() {
		return bottomsponsorlink;
	}

	public void setBottomsponsorlink(String bottomsponsorlink) {
		this.bottomsponsorlink = bottomsponsorlink;
	}

	/**
	 * Returns the same list instance that was passed to setTags, or null.
	 */
	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	/**
	 * signup, meetings, guests and recovery have no constructor argument. Each getter returns only
	 * what its setter stored.
	 */
	public String getSignup() {
		return signup;
	}

	public void setSignup(String signup) {
		this.signup = signup;
	}

	public String getMeetings() {
		return meetings;
	}

	public void setMeetings(String meetings) {
		this.meetings = meetings;
	}

	public String getGuests() {
		return guests;
	}

	public void setGuests(String guests) {
		this.guests = guests;
	}

	public String getRecovery() {
		return recovery;
	}

	public void setRecovery(String recovery) {
		this.recovery = recovery;
	}

	public String getHeaderHome() {
		return headerHome;
	}

	public void setHeaderHome(String headerHome) {
		this.headerHome = headerHome;
	}

	/**
	 * menu24 to menu27, like menu28, can only be reached through these getter and setter pairs.
	 */
	public String getMenu24() {
		return menu24;
	}

	public void setMenu24(String menu24) {
		this.menu24 = menu24;
	}

	public String getMenu25() {
		return menu25;
	}

	public void setMenu25(String menu25) {
		this.menu25 = menu25;
	}

	public String getMenu26() {
		return menu26;
	}

	public void setMenu26(String menu26) {
		this.menu26 = menu26;
	}

	public String getMenu27() {
		return menu27;
	}

	public void setMenu27(String menu27) {
		this.menu27 = menu27;
	}

	/**
	 * Returns only what setAccessType stored. It is not derived from tipoAccesso.
	 */
	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getMenu20() {
		return menu20;
	}

	public void setMenu20(String menu20) {
		this.menu20 = menu20;
	}

	public String getMenu21() {
		return menu21;
	}

	public void setMenu21(String menu21) {
		this.menu21 = menu21;
	}

	public String getMenu22() {
		return menu22;
	}

	public void setMenu22(String menu22) {
		this.menu22 = menu22;
	}

	public String getMenu23() {
		return menu23;
	}

	public void setMenu23(String menu23) {
		this.menu23 = menu23;
	}

	public String getMenu19() {
		return menu19;
	}

	public void setMenu19(String menu19) {
		this.menu19 = menu19;
	}

	/**
	 * Returns the first argument of the wide constructor unless setDownload has replaced it.
	 */
	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getMenu18() {
		return menu18;
	}

	public void setMenu18(String menu18) {
		this.menu18 = menu18;
	}

	/**
	 * Returns what the wide constructor's com_img argument or setCommunity_image last stored.
	 */
	public String getCommunity_image() {
		return community_image;
	}

	public void setCommunity_image(String community_image) {
		this.community_image = community_image;
	}

	public String getCommunity_image_width() {
		return community_image_width;
	}

	public void setCommunity_image_width(String community_image_width) {
		this.community_image_width = community_image_width;
	}

	/**
	 * Null until setSfondoHome runs, since no constructor argument feeds it.
	 */
	public String getSfondoHome() {
		return sfondoHome;
	}

	public void setSfondoHome(String sfondoHome) {
		this.sfondoHome = sfondoHome;
	}


	public String getCommunity_image_height() {
		return community_image_height;
	}

	public void setCommunity_image_height(String community_image_height) {
		this.community_image_height = community_image_height;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon_width() {
		return icon_width;
	}

	public void setIcon_width(String icon_width) {
		this.icon_width = icon_width;
	}

	public String getIcon_height() {
		return icon_height;
	}

	public void setIcon_height(String icon_height) {
		this.icon_height = icon_height;
	}

	public String getMenu17() {
		return menu17;
	}

	public void setMenu17(String menu17) {
		this.menu17 = menu17;
	}

	/**
	 * Returns whatever the wide constructor or setSpeaker_photo last assigned to speaker_photo.
	 */
	public String getSpeaker_photo() {
		return speaker_photo;
	}

	public void setSpeaker_photo(String speaker_photo) {
		this.speaker_photo = speaker_photo;
	}

	public String getAttendee_photo() {
		return attendee_photo;
	}

	public void setAttendee_photo(String attendee_photo) {
		this.attendee_photo = attendee_photo;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}


	public String getMenu14() {
		return menu14;
	}

	public void setMenu14(String menu14) {
		this.menu14 = menu14;
	}




	public String getHeader_width() {
		return header_width;
	}

	public String getHeader_height() {
		return header_height;
	}

	public String getMenu12() {
		return menu12;
	}

	public String getMenu13() {
		return menu13;
	}

	public void setHeader_width(String header_width) {
		this.header_width = header_width;
	}

	public void setHeader_height(String header_height) {
		this.header_height = header_height;
	}

	public void setMenu12(String menu12) {
		this.menu12 = menu12;
	}

	public void setMenu13(String menu13) {
		this.menu13 = menu13;
	}

	/**
	 * Returns the stored view reference. It is null when the object was built with the
	 * one-argument constructor.
	 */
	public ImageView getImageheader() {
		return imageheader;
	}

	public void setImageheader(ImageView imageheader) {
		this.imageheader = imageheader;
	}

	public String getYoutube() {
		return youtube;
	}

	public String getPinterest() {
		return pinterest;
	}

	public String getInstagram() {
		return instagram;
	}

	public void setYoutube(String youtube) {
		this.youtube = youtube;
	}

	public void setPinterest(String pinterest) {
		this.pinterest = pinterest;
	}

	public void setInstagram(String instagram) {
		this.instagram = instagram;
	}


	/**
	 * Null until setR2 runs, since neither constructor sets the second color triple.
	 */
	public String getR2() {
		return R2;
	}

	/**
	 * The parameter r2 differs in case from the field R2, so this plain assignment targets the
	 * field without needing this.
	 */
	public void setR2(String r2) {
		R2 = r2;
	}

	public String getG2() {
		return G2;
	}

	public void setG2(String g2) {
		G2 = g2;
	}

	public String getB2() {
		return B2;
	}

	public void setB2(String b2) {
		B2 = b2;
	}

	/**
	 * With the one-argument constructor, this is the only getter that returns a value supplied at
	 * construction.
	 */
	public String getEvent_id() {
		return event_id;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public String getHeader() {
		return header;
	}

	public String getLogo() {
		return logo;
	}

	public String getType() {
		return type;
	}

	public String getDatestart() {
		return datestart;
	}

	public String getDateend() {
		return dateend;
	}

	public String getDetails() {
		return details;
	}

	public String getLocation() {
		return location;
	}

	public String getSite() {
		return site;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getFb() {
		return fb;
	}

	public String getTotBtn() {
		return totBtn;
	}

	public String getCodiciBtn() {
		return codiciBtn;
	}

	public String getTotBtnD() {
		return totBtnD;
	}

	public String getCodiciBtnD() {
		return codiciBtnD;
	}

	/**
	 * Returns the text exactly as it was passed for red. Nothing here checks that it is a number
	 * or within any range.
	 */
	public String getR() {
		return R;
	}

	public String getG() {
		return G;
	}

	public String getB() {
		return B;
	}

	public String getMenu0() {
		return menu0;
	}

	public String getMenu1() {
		return menu1;
	}

	public String getMenu2() {
		return menu2;
	}

	public String getMenu3() {
		return menu3;
	}

	public String getMenu4() {
		return menu4;
	}

	public String getMenu5() {
		return menu5;
	}

	public String getMenu6() {
		return menu6;
	}

	public String getMenu7() {
		return menu7;
	}

	public String getMenu8() {
		return menu8;
	}

	public String getMenu9() {
		return menu9;
	}

	public String getMenu10() {
		return menu10;
	}

	public String getMenu11() {
		return menu11;
	}

	public String getVoto() {
		return voto;
	}

	public String getMessaggi() {
		return messaggi;
	}

	public String getMail() {
		return mail;
	}

	/**
	 * Setters overwrite without checks, so the id can be changed or cleared after construction.
	 */
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDatestart(String datestart) {
		this.datestart = datestart;
	}

	public void setDateend(String dateend) {
		this.dateend = dateend;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setFb(String fb) {
		this.fb = fb;
	}

	public void setTotBtn(String totBtn) {
		this.totBtn = totBtn;
	}

	public void setCodiciBtn(String codiciBtn) {
		this.codiciBtn = codiciBtn;
	}

	public void setTotBtnD(String totBtnD) {
		this.totBtnD = totBtnD;
	}

	public void setCodiciBtnD(String codiciBtnD) {
		this.codiciBtnD = codiciBtnD;
	}

	/**
	 * The parameter r differs in case from the field R, so the assignment writes the field rather
	 * than the parameter.
	 */
	public void setR(String r) {
		R = r;
	}

	public void setG(String g) {
		G = g;
	}

	public void setB(String b) {
		B = b;
	}

	public void setMenu0(String menu0) {
		this.menu0 = menu0;
	}

	public void setMenu1(String menu1) {
		this.menu1 = menu1;
	}

	public void setMenu2(String menu2) {
		this.menu2 = menu2;
	}

	public void setMenu3(String menu3) {
		this.menu3 = menu3;
	}

	public void setMenu4(String menu4) {
		this.menu4 = menu4;
	}

	public void setMenu5(String menu5) {
		this.menu5 = menu5;
	}

	public void setMenu6(String menu6) {
		this.menu6 = menu6;
	}

	public void setMenu7(String menu7) {
		this.menu7 = menu7;
	}

	public void setMenu8(String menu8) {
		this.menu8 = menu8;
	}

	public void setMenu9(String menu9) {
		this.menu9 = menu9;
	}

	public void setMenu10(String menu10) {
		this.menu10 = menu10;
	}

	public void setMenu11(String menu11) {
		this.menu11 = menu11;
	}

	public void setVoto(String voto) {
		this.voto = voto;
	}

	public void setMessaggi(String messaggi) {
		this.messaggi = messaggi;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMenu15() {
		return menu15;
	}

	public void setMenu15(String menu15) {
		this.menu15 = menu15;
	}

	public String getMenu16() {
		return menu16;
	}

	public void setMenu16(String menu16) {
		this.menu16 = menu16;
	}

	public String getTipoAccesso() {
		return tipoAccesso;
	}

	public void setTipoAccesso(String tipoAccesso) {
		this.tipoAccesso = tipoAccesso;
	}

	public String getCodiceP() {
		return codiceP;
	}

	public void setCodiceP(String codiceP) {
		this.codiceP = codiceP;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Builds a bracketed name=value list by string concatenation. Unset fields print as the word
	 * null, and the view is printed through its own toString.
	 */
	@Override
	public String toString() {
		return "Configurazione [event_id=" + event_id + ", link=" + link
				+ ", name=" + name + ", header=" + header + ", header_width="
				+ header_width + ", header_height=" + header_height + ", logo="
				+ logo + ", type=" + type + ", datestart=" + datestart
				+ ", dateend=" + dateend + ", details=" + details
				+ ", location=" + location + ", site=" + site + ", twitter="
				+ twitter + ", fb=" + fb + ", youtube=" + youtube
				+ ", pinterest=" + pinterest + ", instagram=" + instagram
				+ ", totBtn=" + totBtn + ", codiciBtn=" + codiciBtn
				+ ", totBtnD=" + totBtnD + ", codiciBtnD=" + codiciBtnD
				+ ", R=" + R + ", G=" + G + ", B=" + B + ", menu0=" + menu0
				+ ", menu1=" + menu1 + ", menu2=" + menu2 + ", menu3=" + menu3
				+ ", menu4=" + menu4 + ", menu5=" + menu5 + ", menu6=" + menu6
				+ ", menu7=" + menu7 + ", menu8=" + menu8 + ", menu9=" + menu9
				+ ", menu10=" + menu10 + ", menu11=" + menu11 + ", menu12="
				+ menu12 + ", menu13=" + menu13 + ", menu14=" + menu14
				+ ", menu15=" + menu15 + ", menu16=" + menu16 + ", voto="
				+ voto + ", messaggi=" + messaggi + ", mail=" + mail
				+ ", imageheader=" + imageheader + ", tipoAccesso="
				+ tipoAccesso + ", codiceP=" + codiceP + ", brand=" + brand
				+ "]";
	}
}

/*
 * Keeps process-wide app state as plain fields with getters and setters on the Android Application
 * object, so any component holding the application context can read or change it. The state covers
 * event details, user and login data, UI references, colours, screen measurements and beacon
 * identifiers. It builds one shared analytics tracker on first use and initializes the image
 * loader when the process starts. getLogData reloads a serialized login record for the current
 * event number from internal storage. Private helpers read and write small text files in
 * app-private storage, and the inner FillBl task uses them to post the stored beacon identifiers
 * in the background, then append the sent minor to a serialized list and write "ok" to
 * "gocall.txt".
 */
package com.torrovia.main.sento;

import android.app.ActionBar;
import android.app.Application;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.estimote.sdk.BeaconManager;
import com.torrovia.parser.News.News;
import com.torrovia.parser.speaker.Relatore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import info.parser.config.Configurazione;
import info.parser.programmi.RelazioneProgramma;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * Each field starts at its declared default (null, empty string, 0 or false), and its getter
 * returns that until a caller sets it. Every setter shown assigns its argument as given, with no
 * checks, so passing null or a shared list stores exactly that reference. Nothing in this class
 * saves these fields, so they last only as long as the process.
 */
public class GlobalClass extends Application {
	
	/**
	 * Analytics property id passed to newTracker; getDefaultTracker is its only reader.
	 */
	private static final String PROPERTY_ID = "UA-00000000-0";
	public static int GENERAL_TRACKER = 0;
	/**
	 * Both fields are static, so they are shared by the whole process; getDefaultTracker fills
	 * them once and later calls reuse them.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
		
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	

	/**
	 * Synchronized so that two threads calling at the same time cannot both see a null tracker and
	 * each build one. The first call creates and configures the tracker, and every later call
	 * returns that same object.
	 */
	synchronized public Tracker getDefaultTracker() {
		
		if (tracker == null) {
	        analytics = GoogleAnalytics.getInstance(this);
	        // The analytics library takes this period in seconds, so hits queued on the device are
	        // sent about every 30 minutes (1800 / 60).
	        analytics.setLocalDispatchPeriod(1800);
	        tracker = analytics.newTracker(PROPERTY_ID);
	        // These three switches are set only once, when the tracker is built, so changing them
	        // here has no effect on a tracker already created in the running process.
	        tracker.enableExceptionReporting(true);
	        tracker.enableAdvertisingIdCollection(true);
	        tracker.enableAutoActivityTracking(true);
	    }
	    return tracker;
		
	}
	
	
	private RelatoreBio myProfile;

	
	private String setStatus;
	
	public String getSetStatus() {
		return setStatus;
	}

	public void setSetStatus(String setS) {
		
		this.setStatus = setS;
		
	}	
	
	private String reverse;
	
	public String getReverse() {
		return reverse;
	}

	public void setReverse(String rever) {
		
		this.reverse = rever;
		
	}	
	
	private String signup;
	
	public String getSignup() {
		return signup;
	}

	public void setSignup(String signu) {
		
		this.signup = signu;
		
	}	
	
	private String guests;
	
	public String getGuests() {
		return guests;
	}

	public void setGuests(String gue) {
		
		this.guests = gue;
		
	}	
	
	private String meetings;
	
	public String getMeetings() {
		return meetings;
	}

	public void setMeetings(String meetin) {
		
		this.meetings = meetin;
		
	}	
	
	private String recovery;
	
	public String getRecovery() {
		return recovery;
	}

	public void setRecovery(String recoveryS) {
		
		this.recovery = recoveryS;
		
	}	
	
	
	private String headerHome;
	
	public String getHeaderHome() {
		return headerHome;
	}

	public void setHeaderHome(String hHome) {
		
		this.headerHome = hHome;
		
	}	
		
	private String guest;
	
	public String getGuest() {
		return guest;
	}

	public void setGuest(String guest) {
		
		this.guest = guest;
		
	}	
	
	
	private String gameApp;
	
	public String getGameApp() {
		return gameApp;
	}

	public void setGameApp(String gameApp) {
		
		this.gameApp = gameApp;
		
	}	
	
	/**
	 * Starts as an empty string, not null, so getLoginScan returns "" until it is set.
	 */
	private String loginScan = "";
	
	public String getLoginScan() {
		return loginScan;
	}

	public void setLoginScan(String loginScan) {
		
		this.loginScan = loginScan;
		
	}	
	
	
	
	private String splashon;
	
	public String getSplashon() {
		return splashon;
	}

	public void setSplashon(String splashon) {
		
		this.splashon = splashon;
		
	}	
	
	
	/**
	 * Holds a colour value of 0 until set; masterColor below follows the same rule.
	 */
	private int secondColor = 0;
	
	public int getSecondColor() {
		return secondColor;
	}

	public void setSecondColor(int secondColor) {
		
		this.secondColor = secondColor;
		
	}	
	
	private int masterColor = 0;
	
	public int getMasterColor() {
		return masterColor;
	}

	public void setMasterColor(int masterColor) {
		
		this.masterColor = masterColor;
		
	}	
	
	
	String splashview = null;
	
	public String getSplashview() {
		return splashview;
	}

	public void setSplashview(String splashview) {
		
		this.splashview = splashview;
		
	}	
	
	
	private String meetingStatus;
	
	public String getMeetingStatus() {
		return meetingStatus;
	}

	public void setMeetingStatus(String meetingStatus) {
		
		this.meetingStatus = meetingStatus;
		
	}	
	
	
	
	private String urlIcon;
	
	public String getUrlIcon() {
		return urlIcon;
	}

	/**
	 * A second R, G, B triple kept apart from R, G and B further down; each component stays 0
	 * until its setter is called.
	 */
	private int R2 = 0;
	private int G2 = 0;
	private int B2 = 0;
	
	
	public int getR2() {
		return R2;
	}

	public void setR2(int r2c) {
		this.R2 = r2c;
	}

	public int getG2() {
		return G2;
	}

	public void setG2(int g2c) {
		this.G2 = g2c;
	}

	public int getB2() {
		return B2;
	}

	public void setB2(int b2c) {
		this.B2 = b2c;
	}

	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}
	
	private String accessType = "";
	
	public String getAccessType() {
		return accessType;
	}
	
	private String avviologin;
	
	public String getAvviologin() {
		return avviologin;
	}

	public void setAvviologin(String avviologin) {
		this.avviologin = avviologin;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}
	
	
	private String loginOnlyCode;
	
	public String getLoginOnlyCode() {
		return loginOnlyCode;
	}

	public void setLoginOnlyCode(String loginOnlyCode) {
		this.loginOnlyCode = loginOnlyCode;
	}
	
	
	
	private String community;
	
	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}
	
	
	public RelatoreBio getMyProfile() {
		return myProfile;
	}

	public void setMyProfile(RelatoreBio myProfile) {
		this.myProfile = myProfile;
	}
	
	String userGoGoId = null;
	
	public String getUserGoGoId() {
		return userGoGoId;
	}

	public void setUserGoGoId(String userGoGoId) {
		this.userGoGoId = userGoGoId;
	}
	
	private String sfondohome;

	public String getSfondohome() {
		return sfondohome;
	}

	public void setSfondohome(String sfondohome) {
		this.sfondohome = sfondohome;
	}

	private String eventoNotifica;
	
	public String getEventoNotifica() {
		return eventoNotifica;
	}

	public void setEventoNotifica(String eventoNotifica) {
		this.eventoNotifica = eventoNotifica;
	}
	
	
	private List<News> elencoNews = null;
	
	public List<News> getElencoNews() {
		return elencoNews;
	}

	public void setElencoNews(List<News> elencoNews) {
		this.elencoNews = elencoNews;
	}
	
	
	private String scanApp;
	
	public String getScanApp() {
		return scanApp;
	}

	public void setScanApp(String scanApp) {
		this.scanApp = scanApp;
	}
	
	private String enableChat;

	public String getEnableChat() {
		return enableChat;
	}

	public void setEnableChat(String enableChat) {
		this.enableChat = enableChat;
	}
	
	/**
	 * Starts as an empty ArrayList, so getListaMenu returns a usable list until setListaMenu
	 * replaces it. The getter hands out the live list itself, so callers that add to it change
	 * this shared state.
	 */
	private List<String> listaMenu = new ArrayList<String>();

	public List<String> getListaMenu() {
		return listaMenu;
	}

	public void setListaMenu(List<String> listaMenu) {
		this.listaMenu = listaMenu;
	}

	private String dashboard = "";
	
	public String getDashboard() {
		return dashboard;
	}
	
	public void setDashboard(String dashboard) {
		this.dashboard = dashboard;
	}
	
	private String codPCO;
	
	public String getCodPCO() {
		return codPCO;
	}

	public void setCodPCO(String codPCO) {
		this.codPCO = codPCO;
	}
	
	
	String scheme = null;
	
	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	
	String typeS = null;
	
	public String getTypeS() {
		return typeS;
	}

	public void setTypeS(String typeS) {
		this.typeS = typeS;
	}
	
	String targetS = null;
	
	public String getTargetS() {
		return targetS;
	}

	public void setTargetS(String targetS) {
		this.targetS = targetS;
	}
	
	String goCall = "";
	

	private String scanLocationName = null;
	
		
	public String getScanLocationName() {
		return scanLocationName;
	}

	public void setScanLocationName(String scanLocationName) {
		this.scanLocationName = scanLocationName;
	}

	private String scanType;
	/**
	 * Boxed Boolean starting at false; if setCheckId(null) is called, getCheckId returns null and
	 * a caller that unboxes it will throw a NullPointerException.
	 */
	private Boolean checkId = false;
	
	public String getScanType() {
		return scanType;
	}

	public Boolean getCheckId() {
		return checkId;
	}

	public void setCheckId(Boolean checkId) {
		this.checkId = checkId;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}
	
	private String token_evento;
	
	public String getToken_evento() {
		return token_evento;
	}

	public void setToken_evento(String token_evento) {
		this.token_evento = token_evento;
	}
	
	
	/**
	 * These three ids start as empty strings rather than null, so they can be compared or
	 * concatenated before any scan sets them.
	 */
	private String idScanLoc = "";
	private String idScanDir = "";
	private String idScanAttendee = "";
	
	public String getIdScanLoc() {
		return idScanLoc;
	}
	
	public String getIdScanDir() {
		return idScanDir;
	}

	public void setIdScanDir(String idScanDir) {
		this.idScanDir = idScanDir;
	}
	
	public String getIdScanAttendee() {
		return idScanAttendee;
	}

	public void setIdScanAttendee(String idScanAttendee) {
		this.idScanAttendee = idScanAttendee;
	}

	public void setIdScanLoc(String idScanLoc) {
		this.idScanLoc = idScanLoc;
	}
	
	private String vistaAttuale;
	
	public String getVistaAttuale() {
		return vistaAttuale;
	}

	public void setVistaAttuale(String vistaAttuale) {
		this.vistaAttuale = vistaAttuale;
	}
	
	private String multiGroupAssoc;
	
	public String getMultiGroupAssoc() {
		return multiGroupAssoc;
	}

	public void setMultiGroupAssoc(String multiGroupAssoc) {
		this.multiGroupAssoc = multiGroupAssoc;
	}
	
	String sendUUid = null;
	
	public String getSendUUid() {
		return sendUUid;
	}

	public void setSendUUid(String sendUUid) {
		this.sendUUid = sendUUid;
	}
	
	String sendMajor = null;
	
	public String getSendMajor() {
		return sendMajor;
	}

	public void setSendMajor(String sendMajor) {
		this.sendMajor = sendMajor;
	}
	
	String responseUrl = null;
		

	String sendMinor = null;
	
	public String getSendMinor() {
		return sendMinor;
	}

	public void setSendMinor(String sendMinor) {
		this.sendMinor = sendMinor;
	}
	
	private String token = null;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	private String download = null;
	
	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}
	
	private String menuPrecendente = null;
	
	public String getMenuPrecendente() {
		return menuPrecendente;
	}

	public void setMenuPrecendente(String menuPrecendente) {
		this.menuPrecendente = menuPrecendente;
	}
	
	private String language =  null;
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	private String multiGroup = null; 
			
	public String getMultiGroup() {
		return multiGroup;
	}

	public void setMultiGroup(String multiGroup) {
		this.multiGroup = multiGroup;
	}

	
	/**
	 * Public as well as wrapped by accessors, so code can change these counts directly without
	 * going through setTotBtn or setTotBtnD.
	 */
	public int totBtn = 0;
	public int totBtnD = 0;
	
	
	public int getTotBtn() {
		return totBtn;
	}

	public void setTotBtn(int totBtn) {
		this.totBtn = totBtn;
	}
	
	public int getTotBtnD() {
		return totBtnD;
	}

	public void setTotBtnD(int totBtnD) {
		this.totBtnD = totBtnD;
	}
	
	private String pswUser = null;
	
	public String getPswUser() {
		return pswUser;
	}
	
	public void setPswUser(String pswUser) {
		this.pswUser = pswUser;
	}
	
	private String userId = "";
	
	/**
	 * Reader for userId; its matching writer is setUserId, since no getUserId exists in this
	 * class.
	 */
	public String getUserId_2() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	private boolean loggato = false;
	
	public boolean isLoggato() {
		return loggato;
	}

	public void setLoggato(boolean loggato) {
		this.loggato = loggato;
	}	
	
	private String foto = null;
	
	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}
	
	/**
	 * Begins as an empty list, like listaMenu, and the getter returns the shared instance rather
	 * than a copy.
	 */
	private List<CellaTabella> listaCerca =  new ArrayList<CellaTabella>();

	
	
	public List<CellaTabella> getListaCerca() {
		return listaCerca;
	}

	public void setListaCerca(List<CellaTabella> listaCerca) {
		this.listaCerca = listaCerca;
	}

	private boolean askU = false;

	
	public boolean getAskU() {
		return askU;
	}

	public void setAskU(boolean askU) {
		this.askU = askU;
	}
	
	private String cerca = null;
	
	public String getCerca() {
		return cerca;
	}

	public void setCerca(String cerca) {
		this.cerca = cerca;
	}
	
	private String codTitEvento = null;
	
	public String getCodTitEvento() {
		return codTitEvento;
	}

	public void setCodTitEvento(String codTitEvento) {
		this.codTitEvento = codTitEvento;
	}
	
	
	/**
	 * Its value is part of the login file name built in getLogData, so it must be set for the
	 * current event before that method runs.
	 */
	private String codNumEvento = null;
	
	public String getCodNumEvento() {
		return codNumEvento;
	}

	public void setCodNumEvento(String codNumEvento) {
		this.codNumEvento = codNumEvento;
	}
	
	
	private Context contesto;
	
	public Context getContesto() {
		return contesto;
	}

	public void setContesto(Context contesto) {
		this.contesto = contesto;
	}
	
	private ActionBar actionbar;
	
	public ActionBar getActionbar() {
		return actionbar;
	}

	public void setActionbar(ActionBar actionbar) {
		this.actionbar = actionbar;
	}
	
	
	private DrawerLayout mDLayout;
	
	public DrawerLayout getmDLayout() {
		return mDLayout;
	}

	public void setmDLayout(DrawerLayout mDLayout) {
		this.mDLayout = mDLayout;
	}
	
	
	private ListView mDList;
	
	public ListView getmDList() {
		return mDList;
	}

	public void setmDList(ListView mDList) {
		this.mDList = mDList;
	}
	
	private FragmentManager fragmentManager = null;
	
	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	
	
	private List<Relatore> relatori = null;
	
	public List<Relatore> getRelatori() {
		return relatori;
	}

	public void setRelatori(List<Relatore> relatori) {
		this.relatori = relatori;
	}
	
	
	private List<RelazioneProgramma> relazioni = null;
	
	public List<RelazioneProgramma> getRelazioni() {
		return relazioni;
	}
	
	public void setRelazioni(List<RelazioneProgramma> relazioni) {
		this.relazioni = relazioni;
	}
	
	private int headerWidth = 0;
	private int headerHeigth = 0;

	public int getHeaderWidth() {
		return headerWidth;
	}
	
	public int getHeaderHeigth() {
		return headerHeigth;
	}

	public void setHeaderWidth(int dato) {
		this.headerWidth = dato;
	}
	
	public void setHeaderHeigth(int dato) {
		this.headerHeigth = dato;
	}
	
	
	private String titoloEvento = null;
	private String codiceEvento = null;
	
	
	public String getTitoloEvento() {
		return titoloEvento;
	}
	
	public String getCodiceEvento() {
		return codiceEvento;
	}
	
	private ImageView headerimage = null;
	
	public ImageView getHeaderimage() {
		return headerimage;
	}
	
	public void setHeaderimage(ImageView headerimage) {
		this.headerimage = headerimage;
	}
	
	private String urlLogoEvento = null;
	
	/**
	 * Java allows these social-link accessors to come before the fields they use, which are
	 * declared further down with the other event details.
	 */
	public String getFacebook() {
		return facebook;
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
	
	public void setFacebook(String fac) {
		this.facebook = fac;
	}
	
	public void setYoutube(String you) {
		this.youtube = you;
	}
	
	public void setPinterest(String pin) {
		this.pinterest = pin;
	}
	
	public void setInstagram(String ins) {
		this.instagram = ins;
	}
	
	public String getUrlLogoEvento() {
		return urlLogoEvento;
	}
	
	public void setUrlLogoEvento(String urlLogoEvento) {
		this.urlLogoEvento = urlLogoEvento;
	}
	
	/**
	 * Event detail fields, each null until its setter is called. The social-link fields are split
	 * between this group and pinterest and instagram below.
	 */
	private String typeEvento = null;
	private String dataStart = null;
	private String dataEnd = null;
	private String details = null;
	private String location = null;
	private String site = null;
	private String Login = null;
	private String Multi = null;
	private String twitter = null;
	private String facebook = null;
	private String youtube = null;

	
	public String getTypeEvento() {
		return typeEvento;
	}
	
	public String getDataStart() {
		return dataStart;
	}
	
	public String getDataEnd() {
		return dataEnd;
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
	
	private String pinterest = null;
	private String instagram = null;
	
	public void setTitoloEvento(String ti) {
		this.titoloEvento = ti;
	}
	
	public void setCodiceEvento(String co) {
		this.codiceEvento = co;
	}
	
	public void setTypeEvento(String ty) {
		this.typeEvento = ty;
	}
	
	public void setDataStart(String adataStart) {
		this.dataStart = adataStart;
	}
	
	public void setDataEnd(String adataEnd) {
		this.dataEnd = adataEnd;
	}
	
	public void setDetails(String ad) {
		this.details = ad;
	}
	
	public void setLocation(String al) {
		this.location = al;
	}
	
	public void setSite(String as) {
		this.site = as;
	}
	
	public void setTwitter(String at) {
		this.twitter = at;
	}
	
	private String voto = null;
	private String messaggi = null;
	private String mail = null; 
	
	public String getVoto() {
		return voto;
	}
	
	public String getMessaggi() {
		return messaggi;
	}
	
	public String getMail() {
		return mail;
	}
	
	public void setVoto(String av) {
		this.voto = av;
	}
	
	public void setMessaggi(String am) {
		this.messaggi = am;
	}
	
	public void setMail(String aml) {
		this.mail = aml;
	}
	
	
	private String abstracts = null;
	private String speaker_photo = null;
	private String attendee_photo = null;
	
	/**
	 * Primary R, G, B components, 0 until set; they are independent of R2, G2 and B2.
	 */
	private int R = 0;
	private int G = 0;
	private int B = 0;
	
	public int getR() {
		return R;
	}

	public void setR(int r) {
		this.R = r;
	}

	public int getG() {
		return G;
	}

	public void setG(int g) {
		this.G = g;
	}

	public int getB() {
		return B;
	}

	public void setB(int b) {
		this.B = b;
	}
	
	/**
	 * Screen and bar measurements, 0 until a caller measures and stores them. Code that divides by
	 * these values must run only after they are set.
	 */
	private int appWidth = 0;
	private int appHeigth = 0;
	private int navBarHeigth = 0;
	private int titleBarHeigth = 0;
	private int statusBarHeigth = 0;
	
	public int getAppWidth() {
		return appWidth;
	}

	public void setAppWidth(int appWidth) {
		this.appWidth = appWidth;
	}

	public int getAppHeigth() {
		return appHeigth;
	}

	public void setAppHeigth(int appHeigth) {
		this.appHeigth = appHeigth;
	}
	
	public int getNavBarHeigth() {
		return navBarHeigth;
	}

	public void setNavBarHeigth(int navBarHeigth) {
		this.navBarHeigth = navBarHeigth;
	}

	public int getTitleBarHeigth() {
		return titleBarHeigth;
	}

	public void setTitleBarHeigth(int titleBarHeigth) {
		this.titleBarHeigth = titleBarHeigth;
	}
	
	  /**
	   * Public field that also has accessors, so it can be read or replaced either directly or
	   * through getConfigurazione and setConfigurazione.
	   */
	  public Configurazione configurazione = null;
	  public Configurazione getConfigurazione() {
			return configurazione;
		}

	public void setConfigurazione(Configurazione conf) {
			this.configurazione = conf;
		}
	
	  
	  public int getStatusBarHeigth() {
			return statusBarHeigth;
		}

		public void setStatusBarHeigth(int statusBarHeigth) {
			this.statusBarHeigth = statusBarHeigth;
		}
	
		
		public String getLogin() {
			return Login;
		}

		public void setLogin(String login) {
			this.Login = login;
		}
		
		public String getMulti() {
			return Multi;
		}

		public void setMulti(String multi) {
			this.Multi = multi;
		}
	  
	private BeaconManager beaconManager;
	
	    /**
	     * Returns null if all requirements are fulfilled or a message what's missing.
	     */
	    public String getIncompatibilityReason(Context context) {
	        // JELLY_BEAN_MR2 is API level 18, Android 4.3, the first release with Bluetooth LE
	        // APIs, so older devices get this message before the hardware check runs.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
	            return "requires Android 4.3";
	        }

	        PackageManager packageManager = context.getPackageManager();
	        // The feature flag tells whether the device hardware supports Bluetooth LE. For
	        // example, a device on API 21 without BLE returns "requires Bluetooth LE", while one
	        // with BLE falls through to null.
	        boolean hasBluetooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	        if (!hasBluetooth) {
	            return "requires Bluetooth LE";
	        }

	        return null;
	    }

	
	  @Override
	    public void onCreate() {
	        super.onCreate();
	        // Universal Image Loader must be initialized once before any image is loaded through
	        // it. Application.onCreate runs before any activity, so every screen finds the
	        // singleton already set up with the default configuration.
	        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	    }
	
	  
	  
	  
	/**
	 * The cast requires con to be this application object; passing an Activity would throw
	 * ClassCastException. The file name is "loguser" plus the event number, so "42" gives
	 * "loguser42", and a null number gives "logusernull" through string concatenation. When the
	 * file is missing or its stream header cannot be read, the method returns a new logData whose
	 * loggato is "".
	 */
	public logData getLogData(Context con) {
		
		  GlobalClass globalVariable = (GlobalClass) con;
		  logData logGlob = new logData();
		File logFile = new File(con.getFilesDir(), "loguser"+globalVariable.getCodNumEvento());
		FileInputStream loginInputStream = null; 
		try {
			loginInputStream = new FileInputStream(logFile);
		} catch (FileNotFoundException e1) {
			logGlob.setLoggato("");
			return logGlob;
		} 
		// Stays null if the header read fails, and the check below turns that case into the same
		// empty-login result as a missing file.
		ObjectInputStream loginInputOS = null;
		try {
			loginInputOS = new ObjectInputStream(loginInputStream);
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}  
		if (loginInputOS == null) {
			logGlob.setLoggato("");
			return logGlob;
		}
		try {
			try {
				// If the file holds an object of another class, the cast throws
				// ClassCastException. That exception is not caught here, so it reaches the caller.
				logGlob = (logData) loginInputOS.readObject();
			} catch (OptionalDataException e) {
				// On OptionalDataException, and on ClassNotFoundException further down, logGlob
				// keeps the freshly constructed logData, so the caller gets default data instead
				// of an exception.
				e.printStackTrace();
			} catch (IOException e) {
				// one retry before falling back to the default data
				try {
					logGlob = (logData) loginInputOS.readObject();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return logGlob;
		}

	
	public void lanciaranging(){
		this.readFromFile().equals("ok");
	}
	
	public void stopparanging(){
	}
	
	public void lanciamonitor(){
	}
	
   /**
    * Posts a notification with miss as the title and titoloev as the text. Auto-cancel removes it
    * when tapped, and the tap opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
    * MainActivity is brought to the front and any activities above it are closed.
    */
   public void showNotification(String miss, String titoloev){
	   Notification.Builder mBuilder = new Notification.Builder(this) 
	    .setSmallIcon(android.R.drawable.ic_dialog_info) 
	    .setContentTitle(miss) 
	    .setContentText(titoloev); 
	 
	 mBuilder.setAutoCancel(true);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   
	   Random rand = new Random();
	   // nextInt(8999) returns 0 to 8998, so val falls between 1000 and 9998. The same value
	   // serves as the PendingIntent request code and the notification id, so successive calls
	   // usually show separate notifications; only a repeated value replaces an earlier one.
	   int val = rand.nextInt(8999) + 1000;
	   // FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent that has the same
	   // request code and intent instead of creating a second one.
	   PendingIntent  peIntent = PendingIntent.getActivities(this,val, new Intent[] { resultIntent },
   PendingIntent.FLAG_UPDATE_CURRENT);
	   
	   mBuilder.setContentIntent(peIntent);  
	    
	    Notification notf = mBuilder.build();
	    // OR-ing DEFAULT_SOUND into defaults after build keeps any defaults already set and adds
	    // the system notification sound.
	    notf.defaults |= Notification.DEFAULT_SOUND;
	    
	 NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
	
	 mNotificationManager.notify(val, notf);
	 
   }
   
   
    /**
     * Reads "token.txt" from app-private storage one line at a time and joins the lines with no
     * separator, so a file holding "ab" and "cd" on two lines gives "abcd". A missing or
     * unreadable file is logged and gives "".
     */
    private String readToken() {
		String ret = "";

		try {
			InputStream inputStream = this.openFileInput("token.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
    

	/**
	 * Same read pattern as readToken, applied to "download.txt"; it returns "" when the file is
	 * absent.
	 */
	private String readFromFile() {

		String ret = "";

		try {
			InputStream inputStream = this.openFileInput("download.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	/**
	 * Reads back "gocall.txt", which writeToFileGo fills and which FillBl sets to "ok" once its
	 * post and save finish.
	 */
	private String readFromFileGo() {

		String ret = "";

		try {
			InputStream inputStream = this.openFileInput("gocall.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	/**
	 * MODE_PRIVATE opens the file for writing and truncates it, so "gocall.txt" holds only the
	 * latest value written. A failure is logged, not thrown, and callers cannot tell it happened.
	 */
	private void writeToFileGo(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					getApplicationContext().openFileOutput("gocall.txt",
							Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}
	
	/**
	 * Overwrites "min.txt", the file readMin reads; writeMaj and writeUUID do the same for
	 * "maj.txt" and "uuid.txt".
	 */
	private void writeMin(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					getApplicationContext().openFileOutput("min.txt",
							Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}
	
	private void writeMaj(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					getApplicationContext().openFileOutput("maj.txt",
							Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}
	
	private void writeUUID(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					getApplicationContext().openFileOutput("uuid.txt",
							Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}
	
	/**
	 * readMin, readMaj, readUUID and readNumEvento share the readToken pattern, each for its own
	 * file, and return "" when that file is missing. FillBl calls readMin twice, once per phase,
	 * so a change to "min.txt" between the two calls would send one minor and record another.
	 */
	private String readMin() {
		String ret = "";

		try {
			InputStream inputStream = this.openFileInput("min.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	private String readMaj() {
		String ret = "";

		try {
			InputStream inputStream = this.openFileInput("maj.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	private String readUUID() {
		String ret = "";

		try {
			InputStream inputStream = this.openFileInput("uuid.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	private String readNumEvento() {
		String ret = "";

		try {
			InputStream inputStream = this.openFileInput("numevento.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	public void stoppamonitor(){
		
	}
		
	// Sends the stored beacon data to the push endpoint, then records the sent minor in "beaconSend"
	class FillBl extends AsyncTask {

		/**
		 * Runs on a background thread, so the file reads and the network call stay off the main
		 * thread. It collects the stored minor, major, beacon UUID, event number and token into
		 * form parameters, with device fixed to "a", and passes them to Bluetoothparse.carica.
		 * Exceptions from that call are printed and otherwise ignored, and the method returns true
		 * either way, so onPostExecute always runs.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {

			Bluetoothparse blu = new Bluetoothparse();
			
			try {
				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				new SimpleDateFormat("yyyyMMdd_HHmmss");
				params.add(new BasicNameValuePair("minor", readMin()));
				params.add(new BasicNameValuePair("major", readMaj()));
				params.add(new BasicNameValuePair("beacon_uid", readUUID()));
				params.add(new BasicNameValuePair("idevento", readNumEvento()));
				params.add(new BasicNameValuePair("device", "a"));
				params.add(new BasicNameValuePair("token", readToken()));
				blu.carica("https://manage.eventapp.example/api/push.php",getApplicationContext(), params);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return true;
		}

		/**
		 * Runs on the main thread after doInBackground finishes. It loads the list of minors
		 * already stored in "beaconSend", appends the current minor, writes the whole list back,
		 * then marks "gocall.txt" with "ok". Duplicates are kept: if the list is ["3"] and
		 * "min.txt" holds "7", the file ends up with ["3", "7"], and another send of "7" makes it
		 * ["3", "7", "7"].
		 */
		@Override
		protected void onPostExecute(Object result) {

			File context = getApplicationContext().getFilesDir();
			
			// Starts empty, so when "beaconSend" is missing or its header or content cannot be
			// read, the file is rewritten from scratch with only the current minor.
			List<String> listaBeacon = new ArrayList<String>();
			
			FileInputStream is = null;
			File file = new File(context, "beaconSend");

			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
			ObjectInputStream is3 = null;
			try {
				if (is != null) is3 = new ObjectInputStream(is);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				try {
					// An unchecked cast: a stored object that is not a List makes it throw
					// ClassCastException, and no catch here handles that.
					if (is3 != null) listaBeacon = (List<String>) is3.readObject();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} 
			
			GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			
			listaBeacon.add(readMin());

			file = new File(getApplicationContext().getFilesDir(),
					"beaconSend");
			FileOutputStream fos = null;

			try {
				// FileOutputStream truncates "beaconSend" on open, so the file afterwards holds
				// only the list written below, which already includes the earlier entries read
				// above.
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				os.writeObject(listaBeacon);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Written only after the list has been saved, so once readFromFileGo returns "ok", the
			// minor it sent is already in "beaconSend".
			writeToFileGo("ok");

		}
	}
	
}

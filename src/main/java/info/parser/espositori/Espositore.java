/*
 * Holds the text fields of one entry, each as a String, as filled by the parser from the
 * attributes of an XML child element. Instances live in Type groups and in the lists that the
 * parser writes to cache files with Java serialization.
 */
package info.parser.espositori;

import java.io.Serializable;

/**
 * The class declares no serialVersionUID, so Java derives one from the class structure. Adding,
 * removing or retyping fields changes it, and cache files written before the change then fail to
 * deserialize.
 */
public class Espositore implements Serializable{
 
	/**
	 * Every field starts as an empty string, but the constructors overwrite the fields they take,
	 * so a null argument is stored as null. The parser calls equals("") on getUrl() and
	 * getFloorImage(), which needs both to be non-null.
	 */
	private String name = "";
	/**
	 * The parser passes the enclosing element's "type" attribute here, not an attribute of the
	 * entry itself.
	 */
	private String label = "";
	private String description = "";
    private String id = "";
	private  String position	= "";
	/**
	 * The parser fills this from the "logo" attribute; a non-empty value adds a download entry
	 * keyed by the id.
	 */
	private String url 		= "";
	private String phone	= "";
    private String cell		= "";
	private  String web			= "";
	private String mail			= "";
	private String tw			= "";
	private  String fb			= "";
	private  String lk 			= "";
	private  String google		= "";
    /**
     * The parser always passes empty strings for posx and posy.
     */
    private String posx = "";
    private String posy = "";
    /**
     * floorImage and the two pathmap fields are set only by the id-taking constructor; the other
     * constructor leaves them at the empty string.
     */
    private String floorImage ="";
    private String pathmap_width = "";
    private String pathmap_height = "";


	
	// Costruttori

	public Espositore(String name, String label, String description,
			String position, String url, String phone, String cell, String web,
			String mail, String tw, String fb, String lk, String google,String posx, String posy) {
		// This constructor takes no id, so id also stays as the empty string.
		super();
		this.name = name;
		this.label = label;
		this.description = description;
		this.position = position;
		this.url = url;
		this.phone = phone;
        this.cell = cell;
		this.web = web;
		this.mail = mail;
		this.tw = tw;
		this.fb = fb;
		this.lk = lk;
		this.google = google;
        this.posx = posx;
        this.posy = posy;

	}


    /**
     * Argument order differs from the other constructor: id comes first, and mapwidth and
     * mapheight are stored in pathmap_width and pathmap_height.
     */
    public Espositore(String id, String name, String label, String description,
                      String position, String url, String phone, String cell, String web,
                      String mail, String tw, String fb, String lk, String google, String posx, String posy, String floorImage, String mapwidth, String mapheight) {
        super();
        this.id = id;
        this.name = name;
        this.label = label;
        this.description = description;
        this.position = position;
        this.url = url;
        this.phone = phone;
        this.cell = cell;
        this.web = web;
        this.mail = mail;
        this.tw = tw;
        this.fb = fb;
        this.lk = lk;
        this.google = google;
        this.posx = posx;
        this.posy = posy;
        this.floorImage =  floorImage;
        this.pathmap_width = mapwidth;
        this.pathmap_height = mapheight;

    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getFloorImage() {
        return floorImage;
    }

    public void setFloorImage(String floorImage) {
        this.floorImage = floorImage;
    }

    public String getPathmap_width() {
        return pathmap_width;
    }

    public void setPathmap_width(String pathmap_width) {
        this.pathmap_width = pathmap_width;
    }

    public String getPathmap_height() {
        return pathmap_height;
    }

    public void setPathmap_height(String pathmap_height) {
        this.pathmap_height = pathmap_height;
    }

    public String getPosx() {
        return posx;
    }

    public void setPosx(String posx) {
        this.posx = posx;
    }

    public String getPosy() {
        return posy;
    }

    public void setPosy(String posy) {
        this.posy = posy;
    }

    public String getName() {
		return name;
	}
	public String getLabel() {
		return label;
	}
	public String getDescription() {
		return description;
	}
	public String getPosition() {
		return position;
	}
	public String getUrl() {
		return url;
	}
	public String getPhone() {
		return phone;
	}
    public String getCell() {
        return this.cell;
    }
	public String getWeb() {
		return web;
	}
	public String getMail() {
		return mail;
	}
	public String getTw() {
		return tw;
	}
	public String getFb() {
		return fb;
	}
	public String getLk() {
		return lk;
	}
	public String getGoogle() {
		return google;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
    public void setCell(String cell) {
        this.cell = cell;
    }
	public void setWeb(String web) {
		this.web = web;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setTw(String tw) {
		this.tw = tw;
	}
	public void setFb(String fb) {
		this.fb = fb;
	}
	public void setLk(String lk) {
		this.lk = lk;
	}
	public void setGoogle(String google) {
		this.google = google;
	}

	
	
	/**
	 * The text leaves out id, floorImage and both pathmap sizes, so two entries that differ only
	 * in those fields print the same.
	 */
	@Override
	public String toString() {
		return "Espositore [name=" + name + ", label=" + label
				+ ", description=" + description + ", position=" + position
				+ ", url=" + url + ", phone=" + phone + ", cell=" + cell + ", web=" + web
				+ ", mail=" + mail + ", tw=" + tw + ", fb=" + fb + ", lk=" + lk
				+ ", google=" + google + ", posx=" + posx + ", posy=" + posy + "]";
	}
	

	
	
}

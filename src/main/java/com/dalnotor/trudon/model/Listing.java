/*
 * Holds per-instance fields: twelve text values, from name, thumbnailUrl and address through
 * keywordMapping, plus a double distance and an Integer count. Values arrive together through the
 * fourteen-argument constructor or one at a time through setters, and each getter returns exactly
 * what was stored.
 */
package com.dalnotor.trudon.model;

public class Listing {

    
    /**
     * lat and lon are strings, not numbers, so any arithmetic on position needs them parsed first;
     * distance below is already numeric.
     */
    private String name,thumbnailUrl,address, number, keywords,bizid,lat,lon,mobisite;
    /**
     * Primitive double, left at 0.0 by the empty constructor, so an unset distance reads the same
     * as a real zero.
     */
    private double distance;
    /**
     * Boxed Integer, so getCount returns null unless a count was passed in or set.
     */
    private Integer count;

    private String  webTrendsDocIds, keywordMapping;


	private String email ;


    public Listing() {

    }

    /**
     * Parameter order does not follow field order: count and bizid come after lat and lon, and
     * distance sits between bizid and keywords. With twelve String parameters, swapping two still
     * compiles, so positional callers must match this exact sequence.
     */
    public Listing( String name, String thumbnailUrl, String address,
                    String number,  String lat,  String lon,Integer count,String bizid,
                    double distance,String keywords, String mobisite, String  webTrendsDocIds, String email, String keywordMapping) {
    	
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.address = address;
        this.number = number;
        this.lat = lat;
        this.lon = lon;
        this.count=count;
		this.bizid=bizid;
		this.distance=distance;
		this.keywords=keywords;
		this.mobisite=mobisite;
		this.webTrendsDocIds=webTrendsDocIds;
		this.email=email;
		this.keywordMapping=keywordMapping;
    }
	public String getWebTrendsDocIds() {
		return webTrendsDocIds;
	}
	public void setWebTrendsDocIds(String webTrendsDocIds) {
		this.webTrendsDocIds = webTrendsDocIds;
	}
    public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getBizid() {
		return bizid;
	}

	public void setBizid(String bizid) {
		this.bizid = bizid;
	}
	
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	
	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
 	
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

	
	 public Integer getCount() {
	        return count;
	    }

	    public void setCount(Integer count) {
	        this.count = count;
	    }
	    
	    public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}
		
		public String getMobisite() {
			return mobisite;
		}

		public void setMobisite(String mobisite) {
			this.mobisite = mobisite;
		}
		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
		public String getKeywordMapping() {
			return keywordMapping;
		}

		public void setKeywordMapping(String keywordMapping) {
			this.keywordMapping = keywordMapping;
		}

}

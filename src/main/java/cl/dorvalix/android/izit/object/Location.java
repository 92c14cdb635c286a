/*
 * Models a location check reply: a status string, a code, nearby fences, super fences, a new
 * whisper count, and two flags sent as strings. Nested classes describe an ad (ResultArray) with
 * coordinates, radius, content, targeting and events. Content carries the advertiser, code format,
 * images, extras and sharing strings. Event ids are matched against AdEvent strings, and
 * ResultArray's is* and hasCode methods report whether any event matches.
 */
package cl.dorvalix.android.izit.object;

import cl.dorvalix.android.izit.myenum.AdEvent;

import java.util.ArrayList;

public class Location {
	
	private 	int code;
	private 	String status;
	private 	ArrayList<NearFence> NearFences;
	private 	ArrayList<NearSuperFence> NearSuperFences;
	/**
	 * NewWhispers, GPSstatus and NearSuperFences have no getters in this class.
	 */
	private 	int NewWhispers;
    private     String GPSstatus, UseUltrasound;


	
	/**
	 * Status is a string here, so success means it equals "ok", ignoring case. Null gives false.
	 */
	public boolean isStatus(){
		return "ok".equalsIgnoreCase(this.status);
	}
	
	
	public Location(){}

	
	/**
	 * No fences covers both a missing list and an empty one. Super fences are not considered.
	 */
	public boolean isEmpty(){
		return this.NearFences == null || (this.NearFences.size() == 0);
	}

    public ArrayList<NearFence> getNearFences(){
        return this.NearFences;
    }

    /**
     * UseUltrasound is a string, so only "TRUE" in any case counts. Null or any other value gives
     * false.
     */
    public boolean useUltrasound(){
        return "TRUE".equalsIgnoreCase(this.UseUltrasound);
    }
	
	/**
	 * One ad entry. Its _id reuses Device.Id to read the nested $id string.
	 */
	public class ResultArray{
		 private 	Device.Id _id;
		 private 	String ad_id; 
		 private 	float coord[]; 
		 private 	int radius;
		 private 	String notification;
		 private 	Content content;
		 private 	Target target;
		 private 	Event events[];

		public Device.Id getIdClass() {
			return this._id;
		}

		public Target getTarget() {
			return target;
		}

		public String getNotification() {
			return notification;
		}

		public Content getContent() {
			return content;
		}

		public float[] getCoord() {
			return coord;
		}

		public int getRadius() {
			return radius;
		}

		public Event[] getEvents() {
			return events;
		}

		public String getAd_id() {
			return ad_id;
		}

		/**
		 * Scans events for one whose id matches the accepted string; a null or empty events array
		 * gives false. isReceived, isRead, isBurned and hasCode below run the same scan with their
		 * own event.
		 */
		public boolean isAccepted() {
			if(events != null && events.length > 0){
				for(Event event : events){
					if(event.isAccepted()) return true;
				}
			}
			return false;
		}

		public boolean isReceived() {
			if(events != null && events.length > 0){
				for(Event event : events){
					if(event.isReceived()) return true;
				}
			}
			return false;
		}

		public boolean isRead() {
			if(events != null && events.length > 0){
				for(Event event : events){
					if(event.isRead()) return true;
				}
			}
			return false;
		}

		public boolean isBurned() {
			if(events != null && events.length > 0){
				for(Event event : events){
					if(event.isBurned()) return true;
				}
			}
			return false;
		}

		public boolean hasCode() {
			if(events != null && events.length > 0){
				for(Event event : events){
					if(event.hasCode()) return true;
				}
			}
			return false;
		}
	}
	
	public class Content{
		 private 	String conditions;
		 private 	String message; 
		 private 	Advertiser advertiser;
		 private 	Code code;
		 private 	String img[];
		 private 	Extras extras;
		 private 	String sharing[];
		 
		public Extras getExtras() {
			return extras;
		}
		public String[] getSharing() {
			return sharing;
		}
		public String[] getImg() {
			return img;
		}
		public String getConditions() {
			return conditions;
		}
		public Code getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
		public Advertiser getAdvertiser() {
			return advertiser;
		}
	}
	
	public class Advertiser{
		 private 	Device.Id _id;
		 private 	String name; 
		 private 	String alias;
		 private 	String img;
		 
		public String getImg() {
			return img;
		}
		public Device.Id get_id() {
			return _id;
		}
		public String getName() {
			return name;
		}
		public String getAlias() {
			return alias;
		}
	}
	
	/**
	 * Format and length describing a code attached to the ad; this is separate from the boolean
	 * code flag in Extras.
	 */
	public class Code{
		 private 	String format;
		 private 	int len;
		 
		public String getFormat() {
			return format;
		}
		public int getLen() {
			return len;
		}
	}
	
	public class ButtonObject{
		 private 	String before;
		 public String getBefore() {
			return before;
		}
		public String getAfter() {
			return after;
		}
		private 	String after;
	}
	

	public class Target {
		 private 	Distance distance; 
		 private 	Locations locations[];
		 
		public Locations[] getLocations() {
			return locations;
		}
		public Distance getDistance() {
			return distance;
		}
	}
	
	public class Distance{
		 private 	float calculated; 
		 private 	float location[];
		 
		public float[] getLocation() {
			return location;
		}
		public float getCalculated() {
			return calculated;
		}
	}
	
	/**
	 * Each location has its own id, coordinates and radius, separate from the coord and radius on
	 * ResultArray.
	 */
	public class Locations{
		 private 	Device.Id _id; 
		 private 	String name;
		 private    String type;
		 private 	String category; 
		 private 	float coord[]; 
		 private 	int radius; 
		 private 	String img;
		 
		  
		public String getType() {
			return type;
		}
		public Device.Id get_id() {
			return _id;
		}
		public String getCategory() {
			return category;
		}
		public float[] getCoord() {
			return coord;
		}
		public String getImg() {
			return img;
		}
		public String getName() {
			return name;
		}
		public int getRadius() {
			return radius;
		}
	}
	
	public class Extras{
		 private 	Brand brand;
		 private 	ButtonObject button;
		 private 	Instructions instructions;
		 /**
		  * This code is a boolean flag, unlike Content.code, which holds the code's format and
		  * length.
		  */
		 private 	boolean code;
		 
		public Brand getBrand() {
			return brand;
		}
		public ButtonObject getButton() {
			return button;
		}
		public Instructions getInstructions() {
			return instructions;
		}
		public boolean getCode() {
			return code;
		}
	}
	
	public class Instructions{
		 private 	String title;
		 private 	String subtitle;
		 
		public String getTitle() {
			return title;
		}
		public String getSubtitle() {
			return subtitle;
		}
	}
	
	public class Brand{
		 private 	String name;
		 private 	String img;
		 
		public String getName() {
			return name;
		}
		public String getImg() {
			return img;
		}
	}
	
	public class Event{
		 private 	String id;
		 
		public String getId() {
			return id;
		}
		
		/**
		 * Each predicate compares id with one AdEvent string, ignoring case. A null id makes all
		 * five false, and since the five strings differ, one event matches at most one predicate.
		 */
		public boolean isAccepted(){
			return AdEvent.ACCEPTED.getType().equalsIgnoreCase(this.id);		
		}
		
		public boolean isReceived(){
			return AdEvent.RECEIVED.getType().equalsIgnoreCase(this.id);		
		}
		
		public boolean isRead(){
			return AdEvent.READ.getType().equalsIgnoreCase(this.id);	
		}
		
		public boolean isBurned(){
			return AdEvent.BURNED.getType().equalsIgnoreCase(this.id);		
		}
		
		public boolean hasCode(){
			return AdEvent.CODE.getType().equalsIgnoreCase(this.id);		
		}
	}



    /**
     * Has no getters, so nothing in this class reads its fields.
     */
    public class NearSuperFence {
        private String id, bcode, SEC;
        private int interval;
    }

}

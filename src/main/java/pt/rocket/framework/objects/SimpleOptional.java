/*
 * Holds an optional's id and type read from JSON, plus a numeric position that the caller sets
 * through setPosition. A missing id gives -1, a missing type gives "", and initialize always
 * returns true.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

import pt.rocket.framework.Log;

public class SimpleOptional implements IJSONSerializable {
	private int id;
	private String type;
	private int position;
	
	public int getId(){
		return this.id;
	}
	
	
	public String getType(){
		return this.type;
	}
	
	
	public void setPosition(int pos){
		this.position=pos;
		Log.i("POSITION OF THE TEMPLATE"," = "+this.position);
	}
	
	public int getPosition(){
		return this.position;
	}
	
	@Override
	public boolean initialize(JSONObject data) {
		
		this.id = data.optInt("id",-1);
		this.type = data.optString("type","");
		return true;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

}

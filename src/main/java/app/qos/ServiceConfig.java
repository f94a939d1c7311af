/*
 * Holds one setting's key, value, tag, persistence and secure options plus a context, with a
 * mutable flag that starts false and is read and written through boxed Boolean accessors.
 */
package app.qos;

import android.content.Context;

import java.io.Serializable;

public class ServiceConfig implements Serializable {
	public String key;
	public String value;
	public boolean persistent;
	public String tag;
	public boolean secure;
	public boolean flag;
	public Context context;
	public ServiceConfig(Context context , String key, String value, boolean persistent, String tag, boolean secure){
		flag = false;
		this.key = key;
		this.value=value;
		this.persistent=persistent;
		this.tag=tag;
		this.context = context;
		this.secure = secure;
	}
	
	/**
	 * A null argument throws NullPointerException when it is unboxed into the field.
	 */
	public void setFlag(Boolean flag){
		this.flag = flag;
	}
	
	public Boolean getFlag(){
		return this.flag;
	}
	
}

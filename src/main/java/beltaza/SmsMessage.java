/*
 * Data holder for one SMS with public fields. The constructor sets read and seen to 1 and status
 * to -1, which SmsBatchBuffer treats as values it need not write. toString and toJSONString render
 * the fields, and extended decides whether the less common ones are included. The selection, size
 * and path methods return fixed values: never selected, size 0, no path.
 */
package beltaza;

import net.minidev.json.JSONObject;

public class SmsMessage extends AbstractMediaItem implements SelectableItem{
	public int id;
	public int threadId;
	public String address;
	public int person;
	public long date;
	public int protocol;
	public int read;
	public int status;
	public int type;
	public int replyPathPresent;
	public String subject;
	public String body;
	public String serviceCenter;
	public int locked;
	public int errorCode;
	public int seen;
	public boolean extended;
	public String from;
	
	public SmsMessage() {
		id = 0;
		threadId = 0;
		// Strings start empty rather than null, and from starts as "NON".
		address = "";
		person = 0;
		date = 0;
		protocol = 0;
		read = 1;
		status = -1;
		type = 0;
		replyPathPresent = 0;
		subject = "";
		body = "";
		serviceCenter = "";
		locked = 0;
		errorCode = 0;
		seen = 1;
		from = "NON";
		// extended starts true, so every field is shown unless a caller clears it.
		extended = true;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("id = " + id + "\n");
		builder.append("thread_id = " + threadId + "\n");
		builder.append("address = " + address + "\n");
		builder.append("date = " + date + "\n");
		builder.append("read = " + read + "\n");
		builder.append("type = " + type + "\n");
		builder.append("body = " + body + "\n");
		// Null strings print as "null" here, while toJSONString turns them into "".
		if (extended) {
			builder.append("person = " + person + "\n");
			builder.append("protocol = " + protocol + "\n");
			builder.append("status = " + status + "\n");
			builder.append("reply_path_present = " + replyPathPresent + "\n");
			builder.append("subject = " + subject + "\n");
			builder.append("server_center = " + serviceCenter + "\n");
			builder.append("locked = " + locked + "\n");
			builder.append("error_code = " + errorCode + "\n");
			builder.append("seen = " + seen + "\n");
		}
		builder.append("mFrom=" + from + "\n");
		
		return builder.toString();
	}
	
	@Override
	public String toJSONString() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("id", id);
		jsonObj.put("threadId", threadId);
		// Null strings are written to JSON as empty strings.
		jsonObj.put("address", address != null ? address : "");
		jsonObj.put("date", date);
		jsonObj.put("read", read);
		jsonObj.put("type", type);
		jsonObj.put("body", body != null ? body : "");
		jsonObj.put("from", from != null ? from : "");
		if (extended) {
			jsonObj.put("person", person);
			jsonObj.put("protocol", protocol);
			jsonObj.put("status", status);
			jsonObj.put("replyPathPresent", replyPathPresent);
			jsonObj.put("subject", subject != null ? subject : "");
			jsonObj.put("serviceCenter", serviceCenter != null ? serviceCenter : "");
			jsonObj.put("locked", locked);
			jsonObj.put("errorCode", errorCode);
			jsonObj.put("seen", seen);
		}
		return jsonObj.toJSONString();
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setSelected(boolean selected) {}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getPath() {
		return null;
	}	
}

/*
 * Holds one call-log entry read from a cursor and writes it out in three text forms: a debug
 * string, a CRLF-delimited CALLLOG block, and a JSON object. fromCursor is the only way shown to
 * fill an entry, and the size, path and selection overrides return fixed values.
 */
package beltaza;

import android.database.Cursor;
import android.provider.CallLog;

import net.minidev.json.JSONObject;

public class CallLog2 extends AbstractMediaItem implements SelectableItem {
	public int id;
	public int numberType; // CACHED_NUMBER_TYPE
	public int isNew; // NEW
	public long duration; // DURATION
	public String numberLabel; // CACHED_NUMBER_LABEL
	public String name; // CACHED_NAME
	public String number; // NUMBER
	public int type; // TYPE
	public long date; // DATE

	/**
	 * Each column is copied only when the cursor has it, since getColumnIndex returns -1
	 * otherwise; missing columns leave 0 or null, so a cursor with just NUMBER and DATE gives an
	 * entry with id 0 and a null name.
	 */
	public static CallLog2 fromCursor(final Cursor cursor) {
		CallLog2 callLog = new CallLog2();
		int index = cursor.getColumnIndex(CallLog.Calls._ID);
		if (index >= 0) {
			callLog.id = cursor.getInt(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
		if (index >= 0) {
			callLog.numberType = cursor.getInt(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.NEW);
		if (index >= 0) {
			callLog.isNew = cursor.getInt(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.DURATION);
		if (index >= 0) {
			callLog.duration = cursor.getLong(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
		if (index >= 0) {
			callLog.numberLabel = cursor.getString(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		if (index >= 0) {
			callLog.name = cursor.getString(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.NUMBER);
		if (index >= 0) {
			callLog.number = cursor.getString(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.TYPE);
		if (index >= 0) {
			callLog.type = cursor.getInt(index);
		}
		index = cursor.getColumnIndex(CallLog.Calls.DATE);
		if (index >= 0) {
			callLog.date = cursor.getLong(index);
		}
		return callLog;
	}

	/**
	 * Keys are the provider column names, e.g. _id=5, first and date last with no trailing comma.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CallLog [");
		builder.append(CallLog.Calls._ID + "=").append(this.id).append(",");
		builder.append(CallLog.Calls.CACHED_NUMBER_TYPE + "=").append(this.numberType).append(",");
		builder.append(CallLog.Calls.NEW + "=").append(this.isNew).append(",");
		builder.append(CallLog.Calls.DURATION + "=").append(this.duration).append(",");
		builder.append(CallLog.Calls.CACHED_NUMBER_LABEL + "=").append(this.numberLabel).append(",");
		builder.append(CallLog.Calls.CACHED_NAME + "=").append(this.name).append(",");
		builder.append(CallLog.Calls.NUMBER + "=").append(this.number).append(",");
		builder.append(CallLog.Calls.TYPE + "=").append(this.type).append(",");
		builder.append(CallLog.Calls.DATE + "=").append(this.date);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Writes one KEY:value line per field, each ended by CRLF, between BEGIN:CALLLOG and
	 * END:CALLLOG; a null string field is written as the text null, unlike toJSONString.
	 */
	public String toVCard() {
		StringBuilder builder = new StringBuilder();
		builder.append("BEGIN:CALLLOG\r\n");
		builder.append("ID:").append(this.id).append("\r\n");
		builder.append("CACHED_NUMBER_TYPE:").append(this.numberType).append("\r\n");
		builder.append("NEW:").append(this.isNew).append("\r\n");
		builder.append("DURATION:").append(this.duration).append("\r\n");
		builder.append("CACHED_NUMBER_LABEL:").append(this.numberLabel).append("\r\n");
		builder.append("CACHED_NAME:").append(this.name).append("\r\n");
		builder.append("NUMBER:").append(this.number).append("\r\n");
		builder.append("TYPE:").append(this.type).append("\r\n");
		builder.append("DATE:").append(this.date).append("\r\n");
		builder.append("END:CALLLOG\r\n");
		return builder.toString();
	}

	/**
	 * Null strings become empty strings, so all nine keys carry non-null values; the keys
	 * numbertype and numberlabel are lower case while isNew is not.
	 */
	@Override
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("numbertype", this.numberType);
		obj.put("isNew", this.isNew);
		obj.put("duration", this.duration);
		obj.put("numberlabel", this.numberLabel == null ? "" : this.numberLabel);
		obj.put("name", this.name == null ? "" : this.name);
		obj.put("number", this.number == null ? "" : this.number);
		obj.put("type", this.type);
		obj.put("date", this.date);
		return obj.toJSONString();
	}

	/**
	 * A call-log entry has no file behind it, so size is 0 and path is null.
	 */
	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getPath() {
		return null;
	}

	/**
	 * setSelected discards its argument, so isSelected always returns false.
	 */
	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setSelected(boolean isSelected) {

	}

}

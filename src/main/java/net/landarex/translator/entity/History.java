/*
 * Mutable record for one history row, the same shape as the bookmark record; the database handler
 * fills each field by column position.
 */
package net.landarex.translator.entity;

public class History {

	public int id;
	public String english;
	public String translation;
	public String status;
	public String method;
	public String date;

	public History() {

	}

	public History(int id, String english, String translation, String status,
			String method, String date) {
		this.id = id;
		this.english = english;
		this.translation = translation;
		this.status = status;
		this.method = method;
		this.date = date;
	}

	/**
	 * id, method and date are left out of the printed form.
	 */
	public String toString() {
		return "(english=" + this.english + ", translation=" + this.translation
				+ ", status=" + this.status + ")";
	}
}

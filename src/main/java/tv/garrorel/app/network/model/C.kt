/*
 * Holds one content item read from network JSON by Gson and lets it travel through an Android
 * Parcel. Several properties take short JSON keys via SerializedName. writeToParcel emits the
 * fields in constructor order, and the Parcel constructor reads them back in exactly that order,
 * so the two must always change together. Nested objects and list items are written and read by
 * their own writeToParcel and CREATOR.
 */
package tv.garrorel.app.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so C() builds an empty item whose lists are empty and whose style
 * objects are fresh instances rather than null.
 */
data class C(
		var edit: Boolean? = null,
		var diar: ArrayList<Diar> = arrayListOf(),
		var iar: String? = null,
		var id: String? = null,
		var lo: String? = null,
		var logoOverlay: LogoOverlay? = LogoOverlay(),
		var s: String? = null,
		var stl: String? = null,
		var urn: String? = null,
		@SerializedName("lon") var lon: ArrayList<Lon> = arrayListOf(),
		@SerializedName("scroll_style") var scrollStyle: ScrollStyle? = ScrollStyle(),
		@SerializedName("st_dt") var stDt: String? = null,
		@SerializedName("ed_dt") var edDt: String? = null,
		@SerializedName("i") var i: ArrayList<I> = arrayListOf(),
		@SerializedName("click_action") var clickAction: String? = null,
		@SerializedName("con_tg") var conTg: String? = null,
		@SerializedName("tag_overlay") var tagOverlay: TagOverlay? = TagOverlay(),
		@SerializedName("text_style") var textStyle: TextStyle? = TextStyle(),
		@SerializedName("src_ty") var src_ty: String? = null
) : Parcelable {

	/**
	 * Declared outside the primary constructor, so it is left out of equals, hashCode, copy and
	 * the parcel, and a copy read from a parcel starts with a new default Appliesif.
	 */
	var appliesif: Appliesif? = Appliesif()

	// Nullable values are preceded by a presence flag; lists by their size.
	constructor(parcel: Parcel) : this(
			if (parcel.readInt() == 0) null else parcel.readInt() != 0,
			parcel.readInt().let { size -> ArrayList<Diar>(size).apply { repeat(size) { add(Diar.CREATOR.createFromParcel(parcel)) } } },
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			if (parcel.readInt() == 0) null else LogoOverlay.CREATOR.createFromParcel(parcel),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readInt().let { size -> ArrayList<Lon>(size).apply { repeat(size) { add(Lon.CREATOR.createFromParcel(parcel)) } } },
			if (parcel.readInt() == 0) null else ScrollStyle.CREATOR.createFromParcel(parcel),
			parcel.readString(),
			parcel.readString(),
			parcel.readInt().let { size -> ArrayList<I>(size).apply { repeat(size) { add(I.CREATOR.createFromParcel(parcel)) } } },
			parcel.readString(),
			parcel.readString(),
			if (parcel.readInt() == 0) null else TagOverlay.CREATOR.createFromParcel(parcel),
			if (parcel.readInt() == 0) null else TextStyle.CREATOR.createFromParcel(parcel),
			parcel.readString()) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Copied to a local because a mutable property cannot be smart-cast. Example: false is
		// written as 1 then 0, while null is written as a single 0.
		val edit = this.edit
		if (edit == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (edit) 1 else 0)
		}
		// The size is written first so the reader knows how many records follow. An empty list
		// writes only 0.
		parcel.writeInt(diar.size)
		for (item in diar) {
			item.writeToParcel(parcel, flags)
		}
		parcel.writeString(iar)
		parcel.writeString(id)
		parcel.writeString(lo)
		// Nested objects use the same 0/1 presence flag followed by their own fields.
		val logoOverlay = this.logoOverlay
		if (logoOverlay == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			logoOverlay.writeToParcel(parcel, flags)
		}
		parcel.writeString(s)
		parcel.writeString(stl)
		parcel.writeString(urn)
		parcel.writeInt(lon.size)
		for (item in lon) {
			item.writeToParcel(parcel, flags)
		}
		val scrollStyle = this.scrollStyle
		if (scrollStyle == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			scrollStyle.writeToParcel(parcel, flags)
		}
		parcel.writeString(stDt)
		parcel.writeString(edDt)
		parcel.writeInt(i.size)
		for (item in i) {
			item.writeToParcel(parcel, flags)
		}
		parcel.writeString(clickAction)
		parcel.writeString(conTg)
		val tagOverlay = this.tagOverlay
		if (tagOverlay == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			tagOverlay.writeToParcel(parcel, flags)
		}
		val textStyle = this.textStyle
		if (textStyle == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			textStyle.writeToParcel(parcel, flags)
		}
		// This is the last value, and the constructor reads it last, so any new field must go at
		// the same position in both.
		parcel.writeString(src_ty)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Android looks up a static field named CREATOR to rebuild C objects from a Parcel.
	 */
	companion object CREATOR : Parcelable.Creator<C> {
		override fun createFromParcel(parcel: Parcel): C {
			return C(parcel)
		}

		/**
		 * The slots start as null and are filled by the caller.
		 */
		override fun newArray(size: Int): Array<C?> {
			return arrayOfNulls(size)
		}
	}
}

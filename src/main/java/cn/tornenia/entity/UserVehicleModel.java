/*
 * Carries one vehicle model, a numeric id and a name, and implements Parcelable so Android can
 * pass it between components.
 */
package cn.tornenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车型
 */
public class UserVehicleModel implements Parcelable {

	private int modelid;

	private String model;

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public UserVehicleModel() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, int first and then string;
	 * changing one order without the other misreads the parcel.
	 */
	protected UserVehicleModel(Parcel in) {
		modelid = in.readInt();
		model = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(modelid);
		dest.writeString(model);
	}

	/**
	 * Android uses CREATOR to rebuild single instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<UserVehicleModel> CREATOR = new Parcelable.Creator<UserVehicleModel>() {
		@Override
		public UserVehicleModel createFromParcel(Parcel in) {
			return new UserVehicleModel(in);
		}

		@Override
		public UserVehicleModel[] newArray(int size) {
			return new UserVehicleModel[size];
		}
	};
}

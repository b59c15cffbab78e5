/*
 * Describes a vehicle brand and, on the same object, a user's own vehicle of that brand. The
 * brand's models arrive as a JSON array string in models. getModelList parses that string into
 * fresh UserVehicleModel objects. getVehicleModel scans that list for the entry whose id equals
 * modelid and returns its name.
 */
package cn.tornenia.entity;

import cn.tornenia.common.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆品牌（系统配置vvehicle）及用户的车
 */
public class UserVehicle extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 该品牌的车型，JSON数组[{modelid, model}] */
	private String models;

	private int brandid;

	private String brand;

	private String icon;

	/** 首字母 */
	private String initial;

	/** 用户车辆id */
	private int vehicleid;

	/** 认证状态 */
	private int status;

	/** 用户车辆的车型 */
	private int modelid;

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public int getVehicleid() {
		return vehicleid;
	}

	public void setVehicleid(int vehicleid) {
		this.vehicleid = vehicleid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	/**
	 * 解析models得到车型列表；models为空时返回空列表
	 */
	public List<UserVehicleModel> getModelList() {
		// A new list is built on every call, so callers can change it without affecting models.
		List<UserVehicleModel> modelList = new ArrayList<UserVehicleModel>();
		// Each element is cast to JSONObject, so models must hold an array of objects; an element
		// of any other type throws ClassCastException.
		JSONArray jsonArray = JSONHelper.string2JSONArray(models);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) JSONHelper.getObject(jsonArray, i);
			UserVehicleModel vehicleModel = new UserVehicleModel();
			vehicleModel.setModelid(JSONHelper.getInt(jsonObject, "modelid"));
			vehicleModel.setModel(JSONHelper.getString(jsonObject, "model"));
			modelList.add(vehicleModel);
		}
		return modelList;
	}

	/**
	 * modelid对应的车型名称，没有时为""
	 */
	public String getVehicleModel() {
		// Reparses models on every call, since nothing is cached. The first match wins, so with
		// duplicate ids the earlier entry's name is returned. Example: models
		// [{"modelid":3,"model":"A"}] with modelid 3 gives "A"; with modelid 5 it gives "".
		List<UserVehicleModel> modelList = getModelList();
		for (int i = 0; i < modelList.size(); i++) {
			if (modelList.get(i).getModelid() == modelid) {
				return modelList.get(i).getModel();
			}
		}
		return "";
	}
}

/*
 * Shows a profile's certification status for mobile, photo, identity card, car, degree and
 * property, built from a JSON string that arrives in the "prove" argument or through setProve.
 * onViewCreated reads the viewed user id and VIP flag from the arguments and decides whether the
 * viewer is looking at their own profile. Only after that does it wire the row clicks and render.
 * updateUI stores each item's status code as the tag of its row, and onClick reads that tag back
 * to choose what to do. On one's own profile a row opens the matching certify or mobile-binding
 * screen; on another's profile a certified row asks a non-VIP viewer to become VIP. A VIP purchase
 * result flips the VIP flag and re-renders from the stored JSON.
 */
package cn.tornenia.view.myview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.myview.account.BindMobileAlreadyActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.certification.CertifyCarActivity;
import cn.tornenia.view.myview.certification.CertifyDegreeActivity;
import cn.tornenia.view.myview.certification.CertifyIdentityActivity;
import cn.tornenia.view.myview.certification.CertifyPhotoActitity;
import cn.tornenia.view.myview.certification.CertifyPropertyActivity;
import cn.tornenia.view.myview.vip.VipShowActivity;

import com.androidquery.AQuery;

import org.json.JSONObject;

public class MySpaceCertificationFragment_3_0 extends BaseFragment implements
		View.OnClickListener {

	
	private final String Tag  = "MySpaceCertificationFragment_3_0";
	/**
	 * Id of the profile being shown; compared with the logged-in user's id to set isYourSelf.
	 */
	private long tuserid;
	/**
	 * Kept as a field so repeated taps do not stack several VIP dialogs on screen.
	 */
	private Dialog dialogVip;
	/**
	 * Raw value from the arguments; any nonzero value counts as VIP.
	 */
	private int vip = 0;
	/**
	 * Last JSON rendered, kept so onActivityResult can re-render the same data after a VIP
	 * purchase.
	 */
	private String prove;
	private Boolean isVip = false;
	private Boolean isYourSelf = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myspace_certification,
				null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both flags must be set before updateUI runs, because every section's lock icon and text
		// visibility depend on them.
		tuserid = getArguments().getLong("tuserid", 0);
		vip = getArguments().getInt("vip", 0);
		if(vip != 0){
			isVip = true;
		}
		if(tuserid == SysInfo.getUserid()){
			isYourSelf = true;
		}
		initListener();
		prove = getArguments().getString("prove");
		updateUI(prove);
	}

	/**
	 * Lets the host push fresh certification data; it replaces the stored JSON so a later VIP
	 * re-render uses the new data.
	 */
	public void setProve(String prove){
		this.prove = prove;
		updateUI(prove);
	}
	
	private void initListener() {
		aq.id(R.id.rl_mobile).getView().setOnClickListener(this);
		aq.id(R.id.rl_head).getView().setOnClickListener(this);
		aq.id(R.id.rl_idcardmo).getView().setOnClickListener(this);
		aq.id(R.id.rl_car).getView().setOnClickListener(this);
		aq.id(R.id.rl_edu).getView().setOnClickListener(this);
		aq.id(R.id.rl_asset).getView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag is the status code that updateUI stored on this row, so the click acts on what
		// is currently displayed.
		int status = (Integer) v.getTag();
		// On another user's profile the only reaction is the VIP dialog, for a certified item seen
		// by a non-VIP; every other case does nothing and opens no screen.
		if (!isYourSelf) {
			if (status == 1 && !isVip) {
				showVipTipDialog();
				return;
			}
		} else {
			switch (v.getId()) {
			case R.id.rl_mobile:
				// The mobile row opens the binding screen when the logged-in user has no mobile
				// number, and the already-bound screen otherwise.
				if (StringUtility.isBlank(SysInfo
						.getMobile())) {
					Intent intent = new Intent(getActivity(),
							BindingMobileActivity.class);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							BindMobileAlreadyActivity.class);
					getActivity().startActivity(intent);
				}
				break;
			case R.id.rl_head:
				mStartActivity(CertifyPhotoActitity.class);
				break;
			case R.id.rl_idcardmo:
				mStartActivity(CertifyIdentityActivity.class);
				break;
			case R.id.rl_car:
				mStartActivity(CertifyCarActivity.class);
				break;
			case R.id.rl_edu:
				mStartActivity(CertifyDegreeActivity.class);
				break;
			case R.id.rl_asset:
				mStartActivity(CertifyPropertyActivity.class);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1049: VIP purchase request, -1: RESULT_OK
		if (requestCode == Constants.REQUEST_VIP
				&& resultCode == -1) {
			// Unlocks the hidden details by redrawing all sections from the stored JSON with the
			// new flag.
			isVip = true;
			updateUI(prove);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void showVipTipDialog() {
		// A new dialog is built only when none exists or the previous one is no longer showing.
		if (dialogVip == null || !dialogVip.isShowing()) {
			dialogVip = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.lb_chat5_vip_tip)
					.setMessage(R.string.lb_ms_vip_msg)
					.setPositiveButton(R.string.lb_chat5_vip_vip,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Clearing the reference lets the next tap build a fresh
									// dialog. Starting the activity from the fragment routes its
									// result back to this fragment's onActivityResult.
									dialogVip = null;
									Intent intent = new Intent(getActivity(),
											VipShowActivity.class);
									startActivityForResult(
											intent,
											Constants.REQUEST_VIP);

								}
							}).create();
			dialogVip.show();
		}
	}

	private void updateUI(String prove) {
		// Keys missing from the JSON fall back to status 0 and an empty description.
		JSONObject proveData = JSONHelper.string2JSONObject(prove);
		int mobile = JSONHelper.getInt(proveData, "mobile", 0);
		String mobileno = JSONHelper.getString(proveData, "mobileno", "");
		// The status label of the mobile section is hidden whatever the state.
		aq.id(R.id.tv_mobile_status).gone();
		// Each section treats 0 as not certified with text hidden, -1 as showing the status label,
		// and 1 as certified, which swaps in the certified title and icon.
		if (mobile == 0) {
			aq.id(R.id.iv_mobile_icon).image(R.drawable.ic_ms_mobile_0);
			aq.id(R.id.tv_mobile_status).gone();
			aq.id(R.id.tv_mobile_content).gone();
		} else if (mobile == 1) {
			aq.id(R.id.tv_mobile_title).text(R.string.lb_ms_cetifyed_mobile);
			aq.id(R.id.iv_mobile_icon).image(R.drawable.ic_ms_mobile_1);
			// Keeps the first three and the last characters from index 8 on, so "12345678901"
			// becomes "123*****901".
			String start = mobileno.substring(0, 3);
			String end = mobileno.substring(8,mobileno.length());
			String middle = "*****";
			mobileno = start + middle + end;
			// Four viewer cases. Another user's non-VIP viewer gets a lock icon and an invisible
			// number. VIP viewers, on either profile, get the icon cleared. The owner without VIP
			// sees the number, and the icon is left as it was.
			if ((!isYourSelf && !isVip)) {
				aq.id(R.id.tv_mobile_content).invisible();
				aq.id(R.id.tv_mobile_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.ic_ms_lock), null, null,
								null);
			} else if ((!isYourSelf && isVip)) {
				aq.id(R.id.tv_mobile_content).visible();
				aq.id(R.id.tv_mobile_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && isVip)) {
				aq.id(R.id.tv_mobile_content).visible();
				aq.id(R.id.tv_mobile_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && !isVip)) {
				aq.id(R.id.tv_mobile_content).visible();
			}
			// The masked number is set even when the view is invisible, so it appears once a VIP
			// re-render makes it visible.
			aq.id(R.id.tv_mobile_content).text(mobileno);
		}
		// Stored for onClick, which casts this tag back to an int.
		aq.id(R.id.rl_mobile).tag(mobile);

		int head = JSONHelper.getInt(proveData, "head", 0);
		String headdesc = JSONHelper.getString(proveData, "headdesc", "");
		if (head == 0) {
			aq.id(R.id.tv_head_status).gone();
			aq.id(R.id.tv_head_content).gone();
		} else if (head == -1) {
			aq.id(R.id.tv_head_status).visible();
			aq.id(R.id.tv_head_content).gone();
		} else if (head == 1) {
			aq.id(R.id.tv_head_status).gone();
			aq.id(R.id.iv_head_icon).image(R.drawable.ic_ms_photo_1);
			aq.id(R.id.tv_head_title).text(R.string.lb_ms_cetifyed_photo);
			// Same four cases as the mobile section, except the description is blanked for every
			// non-VIP viewer, the owner included; only other users' profiles get the lock icon.
			if ((!isYourSelf && !isVip)) {
				headdesc = "";
				aq.id(R.id.tv_head_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.ic_ms_lock), null, null,
								null);
			} else if ((!isYourSelf && isVip)) {
				aq.id(R.id.tv_head_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && isVip)) {
				aq.id(R.id.tv_head_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && !isVip)) {
				// The owner without VIP also sees an empty description, though without a lock
				// icon.
				headdesc = "";
			}
			// For a status other than 0, -1 or 1, none of the branches run and only the tag is
			// updated.
			aq.id(R.id.tv_head_content).text(headdesc);
		}
		aq.id(R.id.rl_head).tag(head);

		int idcard = JSONHelper.getInt(proveData, "idcard", 0);
		String idcarddesc = JSONHelper.getString(proveData, "idcarddesc", "");
		if (idcard == 0) {
			aq.id(R.id.tv_idcardno_status).gone();
			aq.id(R.id.tv_idcardno_content).gone();
		} else if (idcard == -1) {
			aq.id(R.id.tv_idcardno_status).visible();
			aq.id(R.id.tv_idcardno_content).gone();
		} else if (idcard == 1) {
			aq.id(R.id.tv_idcardno_status).gone();
			aq.id(R.id.tv_idcardno_title).text(R.string.lb_ms_cetifyed_idcard);
			aq.id(R.id.iv_idcardno_icon).image(
					R.drawable.ic_ms_identity_1);
			// Same viewer rules as the photo section: blank text for non-VIP viewers, lock icon
			// only on others' profiles.
			if ((!isYourSelf && !isVip)) {
				idcarddesc = "";
				aq.id(R.id.tv_idcardno_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.ic_ms_lock), null, null,
								null);
			} else if ((!isYourSelf && isVip)) {
				aq.id(R.id.tv_idcardno_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && isVip)) {
				aq.id(R.id.tv_idcardno_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && !isVip)) {
				idcarddesc = "";
			}
			aq.id(R.id.tv_idcardno_content).text(idcarddesc);
		}
		aq.id(R.id.rl_idcardmo).tag(idcard);

		int vehicle = JSONHelper.getInt(proveData, "vehicle", 0);
		int vehiclemodelid = JSONHelper.getInt(proveData, "vehiclemodelid", 0);
		String vehicleMode = "";
		// The model name is looked up in SysInfo by its id; id 0 skips the lookup and leaves the
		// name empty.
		if(vehiclemodelid != 0){
			 vehicleMode = SysInfo.getUserVehicleById(vehiclemodelid).getVehicleModel();
		}
		LogUtil.info(Tag, "vehicle =" + vehicle + " vehiclemodelid = " + vehiclemodelid + " vehicleMode = " + vehicleMode + " isvip" + isVip + " isYourSelf" + isYourSelf);
		if (vehicle == 0) {
			aq.id(R.id.tv_car_status).gone();
			aq.id(R.id.tv_car_content).gone();
		} else if (vehicle == -1) {
			aq.id(R.id.tv_car_status).visible();
			aq.id(R.id.tv_car_content).gone();
		} else if (vehicle == 1) {
			aq.id(R.id.tv_car_status).gone();
			aq.id(R.id.tv_car_title).text(R.string.lb_ms_cetifyed_car);
			aq.id(R.id.iv_car_icon).image(R.drawable.ic_ms_car_1);
			// Same viewer rules: the looked-up model name is blanked for non-VIP viewers.
			if ((!isYourSelf && !isVip)) {
				vehicleMode = "";
				aq.id(R.id.tv_car_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.ic_ms_lock), null, null,
								null);
			} else if ((!isYourSelf && isVip)) {
				aq.id(R.id.tv_car_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && isVip)) {
				aq.id(R.id.tv_car_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && !isVip)) {
				vehicleMode = "";
			}
			aq.id(R.id.tv_car_content).text(vehicleMode);
		}
		aq.id(R.id.rl_car).tag(vehicle);

		int edu = JSONHelper.getInt(proveData, "edu", 0);
		String edudesc = JSONHelper.getString(proveData, "edudesc", "");
		if (edu == 0) {
			aq.id(R.id.tv_edu_status).gone();
			aq.id(R.id.tv_edu_content).gone();
		} else if (edu == -1) {
			aq.id(R.id.tv_edu_status).visible();
			aq.id(R.id.tv_edu_content).gone();
		} else if (edu == 1) {
			aq.id(R.id.tv_edu_status).gone();
			aq.id(R.id.tv_edu_title).text(R.string.lb_ms_cetifyed_edu);
			aq.id(R.id.iv_edu_icon).image(R.drawable.ic_ms_degree_1);
			// Same viewer rules applied to the degree description.
			if ((!isYourSelf && !isVip)) {
				edudesc = "";
				aq.id(R.id.tv_edu_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.ic_ms_lock), null, null,
								null);
			} else if ((!isYourSelf && isVip)) {
				aq.id(R.id.tv_edu_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && isVip)) {
				aq.id(R.id.tv_edu_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && !isVip)) {
				edudesc = "";
			}
			aq.id(R.id.tv_edu_content).text(edudesc);
		}
		aq.id(R.id.rl_edu).tag(edu);

		int asset = JSONHelper.getInt(proveData, "asset", 0);
		String assetdesc = JSONHelper.getString(proveData, "assetdesc", "");
		if (asset == 0) {
			aq.id(R.id.tv_asset_status).gone();
			aq.id(R.id.tv_asset_content).gone();
		} else if (asset == -1) {
			aq.id(R.id.tv_asset_status).visible();
			aq.id(R.id.tv_asset_content).gone();
		} else if (asset == 1) {
			aq.id(R.id.tv_asset_status).gone();
			aq.id(R.id.tv_asset_title).text(R.string.lb_ms_cetifyed_property);
			aq.id(R.id.iv_asset_icon).image(R.drawable.ic_ms_property_1);
			// Same viewer rules applied to the property description.
			if ((!isYourSelf && !isVip)) {
				assetdesc = "";
				aq.id(R.id.tv_asset_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.ic_ms_lock), null, null,
								null);
			} else if ((!isYourSelf && isVip)) {
				aq.id(R.id.tv_asset_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && isVip)) {
				aq.id(R.id.tv_asset_title)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			} else if ((isYourSelf && !isVip)) {
				assetdesc = "";
			}
			aq.id(R.id.tv_asset_content).text(assetdesc);
		}
		// The last row tag; after this every clickable row carries a status for onClick.
		aq.id(R.id.rl_asset).tag(asset);
	}
 
	/**
	 * Starts the certify screen without asking for a result, unlike the VIP flow.
	 */
	private void mStartActivity(Class<?> cls) {
		Intent mIntent = new Intent(getActivity(), cls);
		startActivity(mIntent);
	}
}

/*
 * Lists registered cars for a date range and lets the operator delete or print one. initDialog
 * reads the vehicle extra and builds the shared detail dialog with its Delete button.
 * initComponent then adds a Print button when the vehicle is "car" and creates the dialog. The
 * search button passes the filter values to GetRegisteredCars, and tapping a row with state 0
 * fills the dialog and shows it. A successful delete removes that car from the adapter's list, and
 * selectedCar and holder carry the tapped row to the dialog buttons.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.adapter.ConfirmActivityAdapter;
import beldato.com.szandroid.adapter.RegisteredCarAdapter;
import beldato.com.szandroid.base.PrintUtils;
import beldato.com.szandroid.domain.Material;
import beldato.com.szandroid.domain.RegisteredCar;
import beldato.com.szandroid.domain.StaticData;

import java.util.HashMap;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

public class RegisteredActivity extends ConfirmActivity {

	private TextView carNum;
	private String vehicle;
	private CheckBox cbOther;
	/**
	 * Built in initDialog and finished in initComponent, which calls it directly and so needs
	 * initDialog to have run first.
	 */
	private AlertDialog.Builder builder;
	private Proxy deleteProxy;
	/**
	 * Set from the dialog view's tag on each row tap; the Print button reads its checkbox, so it
	 * is null until a row has been opened.
	 */
	private ConfirmActivityAdapter.ViewHolder holder;

	@Override
	public void initComponent() {
		super.initComponent();
		getRegisteredCarProxy = Configuration.getConfiguration()
				.getProxyFactory()
				.build(new ProxyConfiguration().setAttr("method",
						"queryRegisteredCar"));

		// Print is offered only for road cars; vehicle comes from the intent in initDialog, and
		// the constant-first equals keeps a missing extra from throwing here.
		if("car".equals(vehicle)){
			builder.setNeutralButton("打印", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The checkbox state is copied into the car before printing so printInfomation
					// receives the one-car-more-cargo choice made in the dialog.
					boolean picked = holder.cbOneCarMoreGoods.isChecked();
					selectedCar.setOnCarMoreCargo(picked);
					PrintUtils.getInstence().printInfomation(
							RegisteredActivity.this,
							selectedCar);
				}
			});
		}
		dialog = builder.create();
		cbOther = (CheckBox)findViewById(R.id.cb_other);
		deleteProxy = Configuration.getConfiguration()
				.getProxyFactory()
				.build(new ProxyConfiguration().setAttr("method",
						"deleteRegisteredCar"));
	}
	
	@Override
	protected void confirmSetting(){
		carNum = (TextView) findViewById(R.id.tv_carNum);
	}

	@Override
	protected void doSetCarNum() {
		carNum.setText("总车数:" + adapter.getRegisteredCars().size());
	}

	@Override
	public String getVehicle() {
		return vehicle;
	}

	@Override
	protected void initAdapter() {
		adapter = new RegisteredCarAdapter(this);
		registeredCarView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String startTime = startDate.getText().toString();
				String endTime = endDate.getText().toString();
				String materialId = "";
				String operator = "";
				// If the spinner has no selection or its item is not a Material, the exception is
				// swallowed and materialId stays empty.
				try{
					materialId = ((Material) spMaterial.getSelectedItem())
							.getMaterialId();
				} catch (Exception e1) {
				}
				String flag = "";
				if (cbAll.isChecked()) {
					flag = "true";
				} else {
					flag = "false";
				}
				// With the "other" box ticked the operator filter is left empty; otherwise results
				// are narrowed to the logged-in user's id.
				if(cbOther.isChecked()){
					operator = "";
				} else {
					operator = StaticData.getInstance().getLoginEntity().getOperator().getUserId();
				}
				// Arguments are start, end, an empty third value, material, the all-flag string
				// and operator, in that order.
				new GetRegisteredCars().execute(startTime, endTime,
						"", materialId, flag, operator);
			}
		});

		registeredCarView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedCar = (RegisteredCar) adapter.getItem(position);
						// Only cars whose state is 0 open the dialog; taps on rows in any other
						// state do nothing. The one-car-more checkbox is reset each time so an
						// earlier choice does not carry over.
						if (selectedCar.getState() == 0) {
							
							holder = (ConfirmActivityAdapter.ViewHolder) dialogView
									.getTag();
							holder.setRegisteredValue(selectedCar);
							holder.cbOneCarMoreGoods.setChecked(false);
							dialog.show();
						}
					}

				});
	}

	@Override
	protected void initDialog() {
		vehicle = getIntent().getStringExtra("vehicle");
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.registered_car_detail_print, null);
		// This local holder shadows the field; it is stored as the view tag below and read back
		// into the field when a row is tapped.
		ConfirmActivityAdapter.ViewHolder holder = new ConfirmActivityAdapter.ViewHolder();
		holder.carNo = (TextView) dialogView.findViewById(R.id.tv_carNo);
		holder.customer = (TextView) dialogView.findViewById(R.id.tv_customer);
		holder.material = (TextView) dialogView.findViewById(R.id.tv_material);
		holder.payment = (TextView) dialogView.findViewById(R.id.tv_payment);
		holder.operator = (TextView) dialogView.findViewById(R.id.tv_operator);
		holder.recordTime = (TextView) dialogView
				.findViewById(R.id.tv_recordTime);
		holder.state = (TextView) dialogView.findViewById(R.id.tv_state);
		holder.cbOneCarMoreGoods = (CheckBox) dialogView
				.findViewById(R.id.cb_oneMore);
		holder.password = (TextView) dialogView.findViewById(R.id.tv_passwords);
		holder.tvArriveStation = (TextView) dialogView.findViewById(R.id.tv_arriveStation);
		holder.tvPlanNum = (TextView) dialogView.findViewById(R.id.tv_planNum);
		holder.tvJcph = (TextView)dialogView.findViewById(R.id.tv_jcph);
		
		// A train shows the train block and hides the driver and jcph blocks; every other value
		// shows those two and hides the train block.
		if(getVehicle().equals("train")){
			dialogView.findViewById(R.id.ll_driverInfo).setVisibility(View.GONE);
			dialogView.findViewById(R.id.llJcph).setVisibility(View.GONE);
			dialogView.findViewById(R.id.ll_trainInfo).setVisibility(View.VISIBLE);
		}else{
			dialogView.findViewById(R.id.ll_driverInfo).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.llJcph).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.ll_trainInfo).setVisibility(View.GONE);
		}
		
		dialogView.setTag(holder);
		builder = new AlertDialog.Builder(this).setView(dialogView)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes the currently selected car on behalf of the logged-in
								// operator.
								new DeleteAsyncTask()
										.execute(
												selectedCar.getId(),
												StaticData.getInstance()
														.getLoginEntity()
														.getOperator()
														.getUserId());
							}
						});
	}

	private class DeleteAsyncTask extends AsyncTask<String, Void, Boolean> {

		private String errMsg;

		/**
		 * params[0] car id, params[1] operator id
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("carId", params[0]);
			paramter.put("operId", params[1]);
			// Success is signalled by a callback setting errMsg to the empty string; an
			// unsuccessful response stores its body and an error stores the exception message.
			deleteProxy.request(paramter, new RequestCallback() {

				@Override
				public void onError(Proxy proxy, Exception e) {
					errMsg = e.getMessage();
				}

				@Override
				public void onResponse(Proxy proxy, Response response) {
					if (response.isSuccessful()) {
						errMsg = "";
					} else {
						errMsg = response.getResponse();
					}
				}
			});
			// True only when onResponse has run with a successful response by the time request
			// returns; an error or unsuccessful response makes it false.
			return "".equals(errMsg);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(RegisteredActivity.this, "删除成功", Toast.LENGTH_LONG)
						.show();
				// The list is changed locally rather than queried again, then the adapter is
				// notified so the row disappears.
				adapter.getRegisteredCars().remove(selectedCar);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(RegisteredActivity.this, errMsg,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public int getView() {
		return R.layout.registered_activity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter and keys 139 and 140 are consumed without action; other keys go to the parent, and
		// any exception from it is swallowed with the key reported as handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case 139:
		case 140:
			break;
		default:
			try {
				return super.onKeyDown(keyCode, event);
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the connection held by the shared PrintUtils instance when the screen is
		// destroyed.
		PrintUtils.getInstence().disConnect();
	}
}

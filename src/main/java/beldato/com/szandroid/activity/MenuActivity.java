/*
 * Builds the main menu grid from the permissions of the logged-in user. initComponent maps each
 * permission key to a Surface carrying a label, an icon and a target code. It then filters and
 * orders these against the authority list of the LoginEntity held in StaticData, and passes the
 * result to a GridAdapter. A tap looks up the Surface by position in that same list and opens the
 * activity that matches its target code.
 */
package beldato.com.szandroid.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import beldato.com.szandroid.R;
import beldato.com.szandroid.adapter.GridAdapter;
import beldato.com.szandroid.domain.LoginEntity;
import beldato.com.szandroid.domain.StaticData;
import beldato.com.szandroid.domain.Surface;
import beldato.com.szandroid.grid.MyGridView;
import beldato.com.szandroid.update.AutoUpdateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuActivity extends AutoUpdateActivity {

	private MyGridView gridView;
	private String[] order = {"frmOutCarRegister","frmOutTrainRegister",
				"frmOutCarSceneConfirm","frmOutCarConfirm@1","frmOutTrainEntruckConfirm","frmOutTrainOutConfirm",
				"frmOutCarConfirm@0","frmOnlineGpsHis","frmSaveBatchNumber"};

	@Override
	public void initComponent() {

		HashMap<String,Surface> map = new HashMap<String, Surface>();
		map.put("frmOutCarRegister",new Surface("汽车登记",R.drawable.registercar,"carregister"));
		map.put("frmOutCarSceneConfirm", new Surface("汽车现场确认", R.drawable.carjz, "carXcConfirm"));
		map.put("frmOutCarConfirm@0",new Surface("汽车出厂确认",R.drawable.confirm,"caroutconfirm"));
		map.put("frmOutCarConfirm@1", new Surface("汽车监装确认", R.drawable.carjz, "carjzconfirm"));
		map.put("frmOutTrainRegister", new Surface("火车登记", R.drawable.trainquery, "trainregister"));
		map.put("frmOutTrainEntruckConfirm",new Surface("火车装车确认",R.drawable.trainjz,"trainconfirm"));
		map.put("frmOutTrainOutConfirm",new Surface("火车出厂确认",R.drawable.trainjz,"trainoutconfirm"));
		map.put("frmOnlineGpsHis", new Surface("手机定位信息", R.drawable.gpslocation, "gpsLocation"));
		map.put("frmSaveBatchNumber",new Surface("粗苯车辆批次号处理",R.drawable.cbbatch,"cbbatch"));

		LoginEntity loginEntity = StaticData.getInstance().getLoginEntity();
		// Declared final so the click listener indexes into the exact list the adapter shows.
		final List<Surface> surfaces = getSurfaceByPermition(loginEntity,map);
		gridView = (MyGridView) findViewById(R.id.gridview);

		GridAdapter gridAdapter = new GridAdapter(this,surfaces);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Surface surface = surfaces.get(position);
				Intent intent = null;
				// Every target code put in the map above has a case here. An unknown code shows a
				// toast and starts nothing.
				switch (surface.getTurn()){
					case "carregister":
						intent = new Intent(MenuActivity.this,CarRegisterActivity.class);
						break;
					case "carXcConfirm":
						intent = new Intent(MenuActivity.this,PeopleSuperviseActivity.class);
						break;
					case "carjzconfirm":
						intent = new Intent(MenuActivity.this,SuperviseActivity.class);
						break;
					case "caroutconfirm":
						intent = new Intent(MenuActivity.this,ConfirmActivity.class);
						break;
					case "trainregister":
						intent = new Intent(MenuActivity.this,TrainRegisterActivity.class);
						break;
					case "trainconfirm":
						intent = new Intent(MenuActivity.this,TrainConfirmActivity.class);
						break;
					case "trainoutconfirm":
						intent = new Intent(MenuActivity.this,TrainOutConfirmActivity.class);
						break;
					case "gpsLocation":
						intent = new Intent(MenuActivity.this,GpsLocationActivity.class);
						break;
					case "cbbatch":
						intent = new Intent(MenuActivity.this,SelectCbActivity.class);
						break;
					default:
						Toast.makeText(MenuActivity.this,"没有找到界面",Toast.LENGTH_LONG).show();
						break;
				}
				if(intent!=null){
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void setDisplayValue() {

	}

	/**
	 * Walks order rather than the authority list, so grid order is fixed and extra or repeated
	 * authority entries add nothing. For example, authority [frmOnlineGpsHis, frmOutCarRegister]
	 * yields the car registration surface first and then the GPS one.
	 */
	private List<Surface> getSurfaceByPermition(LoginEntity loginEntity,HashMap<String,Surface> map){

		List<String> auth = loginEntity.getAuthority();
		List<Surface> surfaces = new ArrayList<Surface>();
		for(int i=0;i<this.order.length;i++){
			String perm=this.order[i];
			if(auth.contains(perm)){
				if(map.containsKey(perm)){
					surfaces.add(map.get(perm));
				}
			}
		}

		return surfaces;
	}

	//排序
	private List<Surface> sortView(HashMap<String,Surface> map) {
		// Performs the same ordering walk as getSurfaceByPermition but with no authority filter,
		// so every mapped key appears in order sequence.
		List<Surface> list = new ArrayList<Surface>();
		for(String code:order){
			if(map.containsKey(code)){
				list.add(map.get(code));
			}
		}
		return list;

	}



	@Override
	public int getView() {
		return R.layout.activity_menu;
	}

	@Override
	public int getMenu() {
		return NO_MENU;
	}

}

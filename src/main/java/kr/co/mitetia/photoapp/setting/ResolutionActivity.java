/*
 * Shows a list of resolutions and returns the one the user taps to the calling activity. onCreate
 * reads the "resolution_type" extra and fills the list either from Util.getCameraResolution() or
 * with two fixed sizes. A tap splits the row text into width and height and returns them, with the
 * type, as RESULT_OK. The toolbar image closes the screen without a result.
 */
package kr.co.mitetia.photoapp.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Util;

public class ResolutionActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView list;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> values = new ArrayList<String>();
	private String resolutionType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resolution);
		Util.setStatusBarColor(this, R.color.settings_color_primary);
		setTitle("원본 해상도 선택");
		
		Intent intent = getIntent();
		// This extra must be supplied, since equals is called on it below.
		resolutionType = intent.getStringExtra("resolution_type");
        ImageView toolbar_right_image = (ImageView) findViewById(R.id.toolbar_right_image);
        toolbar_right_image.setVisibility(View.VISIBLE);
        toolbar_right_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller the default RESULT_CANCELED.
				finish();				
			}
		});
        if(resolutionType.equals(Constants.RESOLUTION_TYPE_ORIGINAL)) {
        	((TextView) findViewById(R.id.toolbar_title)).setText("원본 해상도 설정");
        	// This replaces the list created at the field, so the adapter must be built after this
        	// branch.
        	values = Util.getCameraResolution();
        } else {
        	((TextView) findViewById(R.id.toolbar_title)).setText("썸네일 해상도 설정");
        	values.add("2000 X 1340");
        	values.add("1000 X 670");
        }
		list = (ListView) findViewById(R.id.listView);		
		
        list.setOnItemClickListener(this);
        adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, values);
		// Assign adapter to ListView
		list.setAdapter(adapter);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on each row layout having a TextView with id android.R.id.text1.
		TextView title = (TextView) view.findViewById(android.R.id.text1);
		String str = (String) title.getText();
		// Items are formatted as "<width> X <height>"
		String[] widthheight = str.split("X");
		Intent intent = new Intent();
		
		intent.putExtra("resolution_type", resolutionType);
		// For example, "1000 X 670" splits into "1000 " and " 670", which trim to "1000" and
		// "670".
		intent.putExtra("resolution_width", widthheight[0].trim());
		intent.putExtra("resolution_height", widthheight[1].trim());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}

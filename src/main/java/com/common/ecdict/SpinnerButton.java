/*
 * A Button labelled datalist[position`. A click sizes the PopupWindow to the button and drops it
 * below; tapping a row sets position and closes the popup. setDatalist must run before setPosition
 * or any click, because both read datalist.
 */
package com.common.ecdict;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A button showing the chosen entry of its list; a click opens a popup list to choose another.
 */
public class SpinnerButton extends Button {
	/**
	 * Protected so that a subclass can attach a dismiss listener.
	 */
	protected PopupWindow popup;
	private ListView listView;
	private String[] datalist;
	private int position;

	public SpinnerButton(Context context) {
		this(context, null);
	}

	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The position is set before dismiss, so a dismiss listener already sees the new
				// choice.
				setPosition(pos);
				popup.dismiss();
			}
		});
		// The context constructor takes the theme's popup background; size defaults to wrap_content.
		popup = new PopupWindow(context);
		popup.setContentView(listView);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The width is taken at each click, because it is only known after layout.
				popup.setWidth(getWidth());
				popup.showAsDropDown(SpinnerButton.this);
			}
		});
	}

	public void setDatalist(String[] datalist) {
		this.datalist = datalist;
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, datalist));
		// The current position is kept, so it must still be in range for the new list.
		setText(datalist[position]);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
		setText(datalist[position]);
	}
}

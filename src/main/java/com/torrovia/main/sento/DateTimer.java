/*
 * Lets the user pick a date and a 24-hour time and returns them as text to the calling activity.
 * onCreate colours the action bar with the app's RGB values and wires the OK button. That button
 * builds a Calendar from both pickers, sets RESULT_OK with the "Datetime" extra and finishes. The
 * home arrow only goes back, so in that case the caller receives no Datetime.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// Scelta di data e ora di un meeting: restituisce "Datetime" nel formato letto da MeetingAsk
public class DateTimer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetimer);
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();

		int r = globalVariable.getR();
		int g = globalVariable.getG();
		int b = globalVariable.getB();
		// Using the same colour at both gradient ends gives a flat bar.
		getActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(r, g, b), Color.rgb(r, g, b) }));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Date");
		// The title is rebuilt as a span so it is drawn white over the custom bar colour.
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		final DatePicker data = (DatePicker) findViewById(R.id.datePicker1);
		final TimePicker ora = (TimePicker) findViewById(R.id.timePicker1);
		// The 24-hour view matches the HH hour field of the returned text.
		ora.setIs24HourView(true);
		Button ok = (Button) findViewById(R.id.button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar scelta = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar's, so the value passes straight
				// through; seconds are set to zero.
				scelta.set(data.getYear(), data.getMonth(), data.getDayOfMonth(), ora.getCurrentHour(), ora.getCurrentMinute(), 0);
				// MeetingAsk rilegge il valore con lo stesso formato "d MMM  y - HH:mm"
				Intent returnIntent = new Intent();
				// The text is the unpadded day, the short month name in the default locale, two
				// spaces, the year, then two-digit hour and minute. For example, hour 9 and minute
				// 7 end in "- 09:07".
				returnIntent.putExtra("Datetime", new SimpleDateFormat("d MMM  y - HH:mm").format(scelta.getTime()));
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

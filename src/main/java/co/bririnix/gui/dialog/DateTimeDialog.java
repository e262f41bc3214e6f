/*
 * Dialog for picking a date within 30 days from today and a time on the hour or half hour,
 * returning milliseconds and formatted strings through onClickOKBtn. initData, run from onCreate,
 * chooses a start time and fills dateBuffer and timeBuffer, and the picker listeners rebuild those
 * buffers whenever the user changes a value. Pressing OK converts the two buffers with
 * DateUtil.getDateMillis and passes the result with dateStr and timeStr; the dialog is not
 * dismissed here.
 */
package co.bririnix.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import co.bririnix.R;
import co.bririnix.utils.text.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimeDialog extends Dialog{

	/**
	 * One hour in milliseconds; initData uses four of them as the default lead time.
	 */
	private static final long compareTime = 60*60*1000;

	public interface onClickOKBtn{
		/**
		 * The fourth argument receives the formatted time string.
		 */
		void OK(Dialog dialog, long time, String date, String find);
	}
	
	private final Context context;
	private TextView okBtn;

	private DatePicker datePicker;
	private TimePicker timePicker;
	
	private String dateStr;
	private String timeStr;

	private final onClickOKBtn listener;
	private final View.OnClickListener clicklistener = new View.OnClickListener() {
		
		// Uses the buffers as last set by initData or a picker listener: date as yyyy-MM-dd and
		// time as hour:minute in 24-hour form.
		public void onClick(View v) {
			//构造时间
            time = DateUtil.getDateMillis(dateBuffer.toString(), timeBuffer.toString());
				
			listener.OK(DateTimeDialog.this, time,dateStr, timeStr);
		}
		
	};
	
	private long time = 0L;
    /**
     * Preset start time in milliseconds from the constructor; 0 means no preset.
     */
    private long datetime = 0;
    private StringBuffer dateBuffer = null;
    private StringBuffer timeBuffer = null;
    //分钟只保留00和30两档
    private final String[] minutes = {"00", "30"};
	/**
	 * params is unboxed into datetime, so it must not be null.
	 */
	public DateTimeDialog(Context context, Long params, onClickOKBtn listener) {
		super(context, R.style.dialog);
		
		this.context = context;
		this.datetime = params;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_datetime);
		
		okBtn = (TextView) this.findViewById(R.id.dialog_ok);
		datePicker = (DatePicker) this.findViewById(R.id.datePicker);
		timePicker = (TimePicker) this.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(false);
		okBtn.setOnClickListener(clicklistener);
		
		initData();
	}
	private void initData() {
		//设置日期范围为当前日期往后30天
        Calendar beginDate = Calendar.getInstance();
        // Lower bound built from today's day, 1-based month and year through DateUtil.create; the
        // upper bound is 30 days after it.
        Date minDate = DateUtil.create(beginDate.get(Calendar.DAY_OF_MONTH), beginDate.get(Calendar.MONTH) + 1, beginDate.get(Calendar.YEAR));
        beginDate.setTime(minDate);
        beginDate.add(Calendar.DAY_OF_MONTH,30);
        Date maxDate = beginDate.getTime();
		// clear resets the calendar before it is reused for the start time.
		beginDate.clear();
		if(datetime != 0){
			beginDate.setTimeInMillis(datetime);
		}else{
			// No preset: start four hours ahead, so 14:10 becomes 18:10 and then 18:30 after the
			// rounding below.
			beginDate.setTimeInMillis(new Date().getTime() + compareTime *4);
		}
		// Rounded up to 00 or 30 minutes before the fields are read, so 23:45 becomes 00:00 of the next day.
		beginDate.add(Calendar.MINUTE, (30 - beginDate.get(Calendar.MINUTE) % 30) % 30);
		
		//初始化日期控件
		 final int year = beginDate.get(Calendar.YEAR);
         final int month= beginDate.get(Calendar.MONTH);
         final int day = beginDate.get(Calendar.DAY_OF_MONTH);
         
         // 24-hour value; the time picker shows 12-hour form, but setCurrentHour still takes 0 to
         // 23.
         int hour = beginDate.get(Calendar.HOUR_OF_DAY);//24小时制
		 int minitues = beginDate.get(Calendar.MINUTE);
		 dateBuffer = new StringBuffer();
        dateBuffer.append(year).append("-");
         if(month +1 > 9){
        	 dateBuffer.append(month+1);
         }else{
        	 dateBuffer.append("0").append(month+1);
         }
         dateBuffer.append("-");
         if(day > 9){
         	dateBuffer.append(day);
         }else{
        	 dateBuffer.append("0").append(day);
         }
          // dateStr is DateUtil's rendering of the buffer, while dateBuffer itself is what OK
          // converts.
          dateStr = DateUtil.getDateString(dateBuffer.toString());
         timeBuffer = new StringBuffer();
         if(minitues != 0 && minitues !=30){
        	 if(minitues < 30){
				 minitues = 30;
				 timeBuffer.append(hour).append(":");
				 timeBuffer.append("30");
			}else{
				 minitues = 0;
				 hour++;
				 timeBuffer.append(hour).append(":");
				 timeBuffer.append("00");
			}
         }else{
        	 // Minutes are appended without padding, so a whole hour reads like "9:0".
        	 timeBuffer.append(hour).append(":").append(minitues);
		 }
		timeStr = DateUtil.getTimeString(timeBuffer.toString());

        datePicker.setMinDate(minDate.getTime());
        datePicker.setMaxDate(maxDate.getTime());
		setNumberPickerTextSize(datePicker);
        // The change listener rebuilds dateBuffer with zero-padded month and day, so month index 2
        // and day 5 give "-03-05".
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
             @Override
             public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	 dateBuffer = new StringBuffer();
                 dateBuffer.append(year).append("-");
                 if(monthOfYear +1 > 9){
                	dateBuffer.append(monthOfYear+1);
                  }else{
                	dateBuffer.append("0").append(monthOfYear+1);
                  }
                 dateBuffer.append("-");
                 if(dayOfMonth > 9){
                	 dateBuffer.append(dayOfMonth);
                   }else{
                	   dateBuffer.append("0").append(dayOfMonth);
                   }
                  dateStr = DateUtil.getDateString(dateBuffer.toString());
             }
             });
		// Re-reads the picker after init so dateBuffer matches the date the picker actually holds,
		// with Locale.US keeping ASCII digits.
		dateBuffer = new StringBuffer(String.format(Locale.US, "%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
		dateStr = DateUtil.getDateString(dateBuffer.toString());
		timePicker.setCurrentHour(hour);
		// Setting minute 30 before the minute picker is limited to 0..1 lets NumberPicker clamp it
		// to 1, which displays "30", while 0 stays 0 and displays "00"; remapping first would
		// change this.
		timePicker.setCurrentMinute(minitues);
		setNumberPickerTextSize(timePicker);
           //时间选择器
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				timeBuffer = new StringBuffer();
                timeBuffer.append(hourOfDay).append(":");
                // After remapping, the minute picker's value is an index into minutes (0 or 1), not
                // a real minute, so any value other than 0 means "30".
                if(0 == minute){
            	    timeBuffer.append("00");
                }else{
                	timeBuffer.append("30");
                }
                timeStr = DateUtil.getTimeString(timeBuffer.toString());
			}
		});
	}

	@Override
	public void show() {
		super.show();	
	}

	/**
	 * Depth-first over LinearLayout descendants: a nested layout that yields any pickers returns
	 * its list at once, otherwise NumberPicker children at this level are collected, so the result
	 * holds the pickers of one group rather than every picker in the tree.
	 */
	private static List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if(null != viewGroup){
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if(child instanceof NumberPicker){
					npList.add((NumberPicker) child);
				}else if(child instanceof LinearLayout){
					List<NumberPicker> result = findNumberPicker((ViewGroup)child);
					if(result.size()>0){
						return result;
					}
				}
			}
		}
		return npList;
	}

	//分钟选择器只显示00和30两档
	private  void setNumberPickerTextSize(ViewGroup viewGroup){
		List<NumberPicker> pickers = findNumberPicker(viewGroup);
		if(null != pickers){
			for(NumberPicker np : pickers){
				// The minute picker is recognised by its resource name in View.toString(); it is
				// then limited to indexes 0 and 1, shown as "00" and "30".
				if (np.toString().contains("id/minute")){
					np.setMinValue(0);
					np.setMaxValue(minutes.length -1);
					np.setDisplayedValues(minutes);
				}
			}
		}
	}
}

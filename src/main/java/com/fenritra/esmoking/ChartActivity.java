/*
 * Shows smoking records as four charts: an hourly bar chart for one day, a plan-versus-actual bar
 * chart for a week, and plan-versus-actual line charts for a month and a year. onCreate binds the
 * views, starts an asynchronous load and wires the listeners. The loaded list arrives through the
 * handler, which first fixes the earliest and latest record dates and then builds all four charts.
 * Each chart keeps its own dataset, renderer and current period in fields, and its left and right
 * arrows rebuild only that chart's series, y limit, date text and info texts. The top tabs choose
 * which of the four chart areas is visible.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritra.asyn.AsynSmokeDataLoader;
import com.fenritra.bean.DayData;
import com.fenritra.bean.DayDataHelper;
import com.fenritra.until.Constants;
import com.fenritra.until.DateUtil;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;
import com.tallevia.esmoking.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Each of the four charts follows one pattern: a set...ChartParams method builds it once, a
 * set...TriangleShow method decides its arrows, a set...Info method fills its three texts, and a
 * ...ToChangeListener moves its period and refreshes it in place.
 */
public class ChartActivity extends Activity{
	/**
	 * Set to this activity in initData and passed to the loader, the gesture detectors and the
	 * preference reads; it is null until initData runs.
	 */
	private Context context;
	//页面组件
	private ImageView top_back_img;
	/**
	 * Tab texts; every click on them goes to titleSelectedListener, which swaps their backgrounds
	 * and the visible chart area.
	 */
	private TextView top_day_text;
	private TextView top_week_text;
	private TextView top_month_text;
	private TextView top_year_text;
	
	/**
	 * Day group: the area is shown or hidden by the tabs, the axis area receives the chart view,
	 * the three texts show the derived life, cigarette and money figures, and the two arrows step
	 * through records.
	 */
	private RelativeLayout chart_day_area;
	private RelativeLayout chart_day_axis_area;
	private TextView chart_day_life_text;
	private TextView chart_day_cigarette_text;
	private TextView chart_day_money_text;
	private ImageView chart_day_to_left;
	private ImageView chart_day_to_right;
	
	/**
	 * Week group, laid out like the day group; its arrows move the shown week by seven days.
	 */
	private RelativeLayout chart_week_area;
	private RelativeLayout chart_week_axis_area;
	private TextView chart_week_life_text;
	private TextView chart_week_cigarette_text;
	private TextView chart_week_money_text;
	private ImageView chart_week_to_left;
	private ImageView chart_week_to_right;
	
	/**
	 * Month group, laid out like the day group; its arrows move the shown month by one.
	 */
	private RelativeLayout chart_month_area;
	private RelativeLayout chart_month_axis_area;
	private TextView chart_month_life_text;
	private TextView chart_month_cigarette_text;
	private TextView chart_month_money_text;
	private ImageView chart_month_to_left;
	private ImageView chart_month_to_right;
	
	/**
	 * Year group, laid out like the day group; its arrows move the shown year by one.
	 */
	private RelativeLayout chart_year_area;
	private RelativeLayout chart_year_axis_area;
	private TextView chart_year_life_text;
	private TextView chart_year_cigarette_text;
	private TextView chart_year_money_text;
	private ImageView chart_year_to_left;
	private ImageView chart_year_to_right;
	
	/**
	 * Suffixes 1 to 4 stand for day, week, month and year; setChartSettings1 to 4 write the x unit
	 * into unit_type, the y unit into unit_puff and the period title into dates, and the
	 * navigation listeners later rewrite only the dates text.
	 */
	TextView chart_general_unit_puff1,chart_general_dates1,chart_general_unit_puff2,chart_general_dates2,chart_general_unit_puff3,chart_general_dates3,chart_general_unit_puff4,chart_general_dates4;
	TextView chart_general_unit_type1,chart_general_unit_type2,chart_general_unit_type3,chart_general_unit_type4;
	/**
	 * Starts invisible; its tag, 0 for day or 1 for week, selects the text that shareListener
	 * sends.
	 */
	View top_share;
	//数据备用参数
	private AsynSmokeDataLoader asynSmokeDataLoader;
	/**
	 * The list delivered by the loader, read as ascending by date: the first entry counts as
	 * earliest and the last as latest. Each entry's date is an int of eight digits, year, month,
	 * day, which the code cuts apart with substring.
	 */
	private List<DayData> dataList;
	/**
	 * Eight-digit strings that bound the week shown; both move by seven days together, so Sunday
	 * always stays six days after Monday.
	 */
	private String thisMondayStr;
	private String thisSundayStr;
	/**
	 * thisMonthStr holds six digits, year and month; thisYearStr holds four digits.
	 */
	private String thisMonthStr;
	private String thisYearStr;
	/**
	 * Set once from the first and last list entries; they limit the week, month and year arrows
	 * and seed the first month and year shown.
	 */
	private int minDate;
	private int maxDate;
	/**
	 * Totals read from each helper map's "actualTotalNumArray" at index 0; the info methods and
	 * the week share text read them.
	 */
	private double thisWeekActualTotalNum;
	private double thisMonthActualTotalNum;
	private double thisYearActualTotalNum;
	
	//1.每日
	private int dayMark = 0;
	/**
	 * Created once and then reused; every touch on the day chart is fed to it so single taps can
	 * be told apart from drags.
	 */
	GestureDetector detectorDay;
	private GraphicalView chartViewOfDay;
	private XYMultipleSeriesRenderer rendererOfDay;
	private XYMultipleSeriesDataset datasetOfDay;
	/**
	 * Starting y limits only; each chart build and navigation overwrites the max with the scaled
	 * data maximum, while the mins stay 0.
	 */
	double dayYmax = 200;
	double dayYmin = 0;
	
	//2.每周
	private GraphicalView chartViewOfWeek;
	private XYMultipleSeriesRenderer rendererOfWeek;
	private XYMultipleSeriesDataset datasetOfWeek;
	double weekYmax = 1000;
	double weekYmin = 0;
	
	//3.每月
	private GraphicalView chartViewOfMonth;
	private XYMultipleSeriesRenderer rendererOfMonth;
	/**
	 * Month dataset; it is created once and its two series are cleared and refilled in place on
	 * navigation.
	 */
	private XYMultipleSeriesDataset datasetOfMongth;
	double monthYmax = 2000;
	double monthYmin = 0;
	
	//4.每年
	private GraphicalView chartViewOfYear;
	private XYMultipleSeriesRenderer rendererOfYear;
	private XYMultipleSeriesDataset datasetOfYear;
	/**
	 * Created once like detectorDay; it spots single taps on the pannable year chart.
	 */
	GestureDetector detectorYear;
	double yearYmax = 5000;
	double yearYmin = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be bound before initData hides top_share and before
		// setListener attaches listeners to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		
		findViewsById();
		initData();
		setListener();
	}
	
	/**
	 * Looks up every widget the activity uses, then calls initTextStyle, which needs all the text
	 * views bound.
	 */
	private void findViewsById(){
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		top_day_text = (TextView) findViewById(R.id.top_day_text);
		top_week_text = (TextView) findViewById(R.id.top_week_text);
		top_month_text = (TextView) findViewById(R.id.top_month_text);
		top_year_text = (TextView) findViewById(R.id.top_year_text);
		
		chart_day_area = (RelativeLayout) findViewById(R.id.chart_day_area);
		chart_day_axis_area = (RelativeLayout) findViewById(R.id.chart_day_axis_area);
		chart_day_life_text = (TextView) findViewById(R.id.chart_day_life_text);
		chart_day_cigarette_text = (TextView) findViewById(R.id.chart_day_cigarette_text);
		chart_day_money_text = (TextView) findViewById(R.id.chart_day_money_text);
		chart_day_to_left = (ImageView) findViewById(R.id.chart_day_to_left);
		chart_day_to_right = (ImageView) findViewById(R.id.chart_day_to_right);
		
		chart_week_area = (RelativeLayout) findViewById(R.id.chart_week_area);
		chart_week_axis_area = (RelativeLayout) findViewById(R.id.chart_week_axis_area);
		chart_week_life_text = (TextView) findViewById(R.id.chart_week_life_text);
		chart_week_cigarette_text = (TextView) findViewById(R.id.chart_week_cigarette_text);
		chart_week_money_text = (TextView) findViewById(R.id.chart_week_money_text);
		chart_week_to_left = (ImageView) findViewById(R.id.chart_week_to_left);
		chart_week_to_right = (ImageView) findViewById(R.id.chart_week_to_right);
		
		chart_month_area = (RelativeLayout) findViewById(R.id.chart_month_area);
		chart_month_axis_area = (RelativeLayout) findViewById(R.id.chart_month_axis_area);
		chart_month_life_text = (TextView) findViewById(R.id.chart_month_life_text);
		chart_month_cigarette_text = (TextView) findViewById(R.id.chart_month_cigarette_text);
		chart_month_money_text = (TextView) findViewById(R.id.chart_month_money_text);
		chart_month_to_left = (ImageView) findViewById(R.id.chart_month_to_left);
		chart_month_to_right = (ImageView) findViewById(R.id.chart_month_to_right);
		
		chart_year_area = (RelativeLayout) findViewById(R.id.chart_year_area);
		chart_year_axis_area = (RelativeLayout) findViewById(R.id.chart_year_axis_area);
		chart_year_life_text = (TextView) findViewById(R.id.chart_year_life_text);
		chart_year_cigarette_text = (TextView) findViewById(R.id.chart_year_cigarette_text);
		chart_year_money_text = (TextView) findViewById(R.id.chart_year_money_text);
		chart_year_to_left = (ImageView) findViewById(R.id.chart_year_to_left);
		chart_year_to_right = (ImageView) findViewById(R.id.chart_year_to_right);
		
		chart_general_unit_puff1 = (TextView) findViewById(R.id.chart_general_unit_puff1);
		chart_general_dates1 = (TextView) findViewById(R.id.chart_general_dates1);
		chart_general_unit_puff2 = (TextView) findViewById(R.id.chart_general_unit_puff2);
		chart_general_dates2 = (TextView) findViewById(R.id.chart_general_dates2);
		chart_general_unit_puff3 = (TextView) findViewById(R.id.chart_general_unit_puff3);
		chart_general_dates3 = (TextView) findViewById(R.id.chart_general_dates3);
		chart_general_unit_puff4 = (TextView) findViewById(R.id.chart_general_unit_puff4);
		chart_general_dates4 = (TextView) findViewById(R.id.chart_general_dates4);
		chart_general_unit_type1 = (TextView) findViewById(R.id.chart_general_unit_type1);
		chart_general_unit_type2 = (TextView) findViewById(R.id.chart_general_unit_type2);
		chart_general_unit_type3 = (TextView) findViewById(R.id.chart_general_unit_type3);
		chart_general_unit_type4 = (TextView) findViewById(R.id.chart_general_unit_type4);
		
		top_share = findViewById(R.id.top_share);
		initTextStyle();
	}
	
	/**
	 * Fetches one typeface from FontUtil and applies it to every tab, info, unit and date text.
	 */
	void initTextStyle(){
		Typeface normTypeface = FontUtil.instance(getApplicationContext()).getNormalTypeface();
		
		top_day_text.setTypeface(normTypeface);
		top_week_text.setTypeface(normTypeface);
		top_month_text.setTypeface(normTypeface);
		top_year_text.setTypeface(normTypeface);
		
		chart_day_life_text.setTypeface(normTypeface);
		chart_day_cigarette_text.setTypeface(normTypeface);
		chart_day_money_text.setTypeface(normTypeface);
		
		chart_week_life_text.setTypeface(normTypeface);
		chart_week_cigarette_text.setTypeface(normTypeface);
		chart_week_money_text.setTypeface(normTypeface);
		
		chart_month_life_text.setTypeface(normTypeface);
		chart_month_cigarette_text.setTypeface(normTypeface);
		chart_month_money_text.setTypeface(normTypeface);
		
		chart_year_life_text.setTypeface(normTypeface);
		chart_year_cigarette_text.setTypeface(normTypeface);
		chart_year_money_text.setTypeface(normTypeface);
		
		chart_general_unit_puff1.setTypeface(normTypeface);
		chart_general_dates1.setTypeface(normTypeface);
		
		chart_general_unit_puff2.setTypeface(normTypeface);
		chart_general_dates2.setTypeface(normTypeface);
		
		chart_general_unit_puff3.setTypeface(normTypeface);
		chart_general_dates3.setTypeface(normTypeface);
		
		chart_general_unit_puff4.setTypeface(normTypeface);
		chart_general_dates4.setTypeface(normTypeface);
		
		chart_general_unit_type1.setTypeface(normTypeface);
		chart_general_unit_type2.setTypeface(normTypeface);
		chart_general_unit_type3.setTypeface(normTypeface);
		chart_general_unit_type4.setTypeface(normTypeface);
	}
	
	/**
	 * Creates the four datasets and renderers, then starts the data load; charts are only built
	 * once the handler receives the result.
	 */
	private void initData(){
		context = this;
		// These renderers are placeholders: the chart builders replace each renderer field with a
		// buildRenderer result, while the datasets stay and are filled in place.
		rendererOfDay = new XYMultipleSeriesRenderer();
		datasetOfDay = new XYMultipleSeriesDataset();
		
		rendererOfWeek = new XYMultipleSeriesRenderer();
		datasetOfWeek = new XYMultipleSeriesDataset();
		
		rendererOfMonth = new XYMultipleSeriesRenderer();
		datasetOfMongth = new XYMultipleSeriesDataset();
		
		rendererOfYear = new XYMultipleSeriesRenderer();
		datasetOfYear = new XYMultipleSeriesDataset();
		
		// The loader is given the handler and reports back with a message whose what is 40 and
		// whose obj is the list; nothing is drawn before then.
		asynSmokeDataLoader = new AsynSmokeDataLoader(context,handler);
		asynSmokeDataLoader.getAllDataFromSqlite();
		
		// Share starts hidden, with tag 0 matching the day tab that is selected first.
		top_share.setVisibility(View.INVISIBLE);
		top_share.setTag(0);
	}
	
	/**
	 * Created with the no-argument constructor while the activity field is initialised on the main
	 * thread, so handleMessage runs there and may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				//加载所有年月日
				case 40:
					// Unchecked cast; the message object is expected to be a list of DayData.
					dataList = (List<DayData>) msg.obj;
					// On an empty list no chart is built, and the arrows keep whatever visibility
					// the layout gives them.
					if(dataList.size() != 0){
						// Must run before the chart builders, because the week arrows compare
						// against minDate and maxDate and the month and year charts take their
						// period from maxDate.
						setMaxAndMinDate();
						
						setDayChartParams();
						// Passing true hides both arrows at first; a first tap on the chart then
						// shows them, as traced in the tap handler.
						setDayTriangleShow(true);
						
						setWeekChartParams();
						setWeekTriangleShow(true);
						
						setMonthChartParams();
						setMonthTriangleShow(true);
						
						setYearChartParams();
						setYearTriangleShow(true);
					}
					break;

				default:
					break;
			}
		};
	};
	
	/**
	 * The left and right arrows of each chart share one listener, which branches on the view id.
	 */
	private void setListener(){
		top_back_img.setOnClickListener(backListener);
		top_day_text.setOnClickListener(titleSelectedListener);
		top_week_text.setOnClickListener(titleSelectedListener);
		top_month_text.setOnClickListener(titleSelectedListener);
		top_year_text.setOnClickListener(titleSelectedListener);
		
		chart_day_to_left.setOnClickListener(dayToChangeListener);
		chart_day_to_right.setOnClickListener(dayToChangeListener);
		
		chart_week_to_left.setOnClickListener(weekToChangeListener);
		chart_week_to_right.setOnClickListener(weekToChangeListener);
		
		chart_month_to_left.setOnClickListener(monthToChangeListener);
		chart_month_to_right.setOnClickListener(monthToChangeListener);
		
		chart_year_to_left.setOnClickListener(yearToChangeListener);
		chart_year_to_right.setOnClickListener(yearToChangeListener);
		
		top_share.setOnClickListener(shareListener);
	}
	
	/**
	 * Takes the first and last list dates as earliest and latest; the size check leaves both at 0
	 * for an empty list.
	 */
	private void setMaxAndMinDate(){
		if(dataList.size() > 0){
			minDate = dataList.get(0).getDate();
			maxDate = dataList.get(dataList.size() - 1).getDate();
		}
	}
	
	/**
	 * Builds the day bar chart for the last record, with one series of hourly actual values, and
	 * adds it to the day axis area.
	 */
	private void setDayChartParams(){
		dayMark = dataList.size() - 1;
		// Guards an empty list, where the last index would be -1.
		if(dayMark < 0) return;
		
		//获取标题及数据,横坐标,并将图表画上去	
		double[] doubleY = DayDataHelper.getDayDataDoubleArray(dataList.get(dayMark));
		String dateStr = String.valueOf(dataList.get(dayMark).getDate());
		// The eight-digit date is split into year, month and day and shown as yyyy-MM-dd.
		String year = dateStr.substring(0, 4);
		String month = dateStr.substring(4, 6);
		String day = dateStr.substring(6, 8);
		String showDateStr = year + "-" + month + "-" + day;
		String[] titles = new String[] { getResources().getString(R.string.chart_actual_num) };
		List<double[]> xNums = new ArrayList<double[]>();
	    for (int i = 0; i < titles.length; i++) {
	      xNums.add(DayDataHelper.getXAxisNums(0d, 24d, 24));
	    }
	    List<double[]> yNums = new ArrayList<double[]>();
	    yNums.add(doubleY);
	    // Scale 0; each series takes as many points as the shorter of its x and y arrays.
	    addXYSeries(datasetOfDay, titles, xNums, yNums, 0);
	    int[] colors = new int[] { getResources().getColor(R.color.default_blue) };
	    rendererOfDay = buildRenderer(colors);
	    
	    //修改表的显示方法和大小
	    dayYmax = getMaxLimit(100, doubleY);
		dayYmax = dayYmax * 1.1666666f;
	    
	    // The x window of -0.89 to 7.79 shows only part of the 24 bars, and panning moves it
	    // across the rest.
	    setChartSettings1(rendererOfDay, showDateStr, getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_unit_hour), 
	    		getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_unit_num), -0.89d, 7.79d, dayYmin, dayYmax);
	    
	    int length = rendererOfDay.getSeriesRendererCount();

	    // Each bar shows its value centred above it, 5 units away, at text size 20.
	    for (int i = 0; i < length; i++) {
	      SimpleSeriesRenderer seriesRenderer = rendererOfDay.getSeriesRendererAt(i);
	      seriesRenderer.setDisplayChartValues(true);
	      seriesRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
	      seriesRenderer.setChartValuesSpacing(5.0f);
	      seriesRenderer.setChartValuesTextSize(20);
	    }
	    
	    // Requests 9 x labels and 10 y labels; the chart spreads them over the current axis range.
	    rendererOfDay.setXLabels(9);
	    rendererOfDay.setYLabels(10);
	    
	    rendererOfDay.setShowGridX(true);
	    rendererOfDay.setXLabelsAlign(Paint.Align.CENTER);
	    rendererOfDay.setYLabelsAlign(Paint.Align.RIGHT);

	    //只允许x轴拖动
	    rendererOfDay.setPanEnabled(true, false);
	    rendererOfDay.setZoomEnabled(false, false);

	    // A bar spacing of 1 is set on the renderer and passed with the dataset to the bar chart
	    // factory.
	    rendererOfDay.setBarSpacing(1);
	    rendererOfDay.setLegendTextSize(40);
	    chartViewOfDay = ChartFactory.getBarChartView(this, datasetOfDay, rendererOfDay,BarChart.Type.DEFAULT);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    params.topMargin = 20;
	    if(chartViewOfDay != null){
	    	chart_day_axis_area.addView(chartViewOfDay,params);
	    }
	    
	    //用GestureDetector进行监听单击事件
	    if(detectorDay == null){
			detectorDay = new GestureDetector(context, new GestureListener(){
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// The tag starts null, and "null" parses as false, so the first tap shows the
					// arrows according to position and sets the tag to true. The next tap parses
					// "true", hides both arrows and sets the tag back to false.
					boolean clicked = Boolean.valueOf(chartViewOfDay.getTag()+"");
					setDayTriangleShow(clicked);
					chartViewOfDay.setTag(!clicked);
					
					return super.onSingleTapUp(e);
				}
			});
		}
	    //拖动时把x轴限制在数据范围内
	    chartViewOfDay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector is fed first so taps are recognised, even though this listener
				// returns false.
				detectorDay.onTouchEvent(event);
				switch(event.getAction()){
				
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
						// Checked on move and up, so it corrects during a drag. If the window
						// slides left of -0.89 it snaps back to -0.89 to 7.79, and if it runs past
						// 23.9 it snaps to 15.9 to 23.9.
						if(rendererOfDay.getXAxisMin() < -0.89d){
							rendererOfDay.setXAxisMin(-0.89d);
							rendererOfDay.setXAxisMax(7.79d);
							
							chartViewOfDay.repaint();
						}
						if(rendererOfDay.getXAxisMax() > 23.9d){
							rendererOfDay.setXAxisMax(23.9d);
							rendererOfDay.setXAxisMin(15.9d);
							
							chartViewOfDay.repaint();
						}
						break;
				}
				
				// Returning false lets GraphicalView handle the event itself, which is what
				// performs the panning.
				return false;
			}
		});
	    
	    setDayInfo();
	}
	
	/**
	 * Returns the largest of the starting value and every element, so the start acts as a floor;
	 * an empty array returns the start. For example, a start of 100 with 40, 250 and 90 gives 250.
	 */
	double getMaxLimit(double max, double[] nums){
		for(int i = 0; i < nums.length; i++){
			if(max < nums[i]){
				max = nums[i];
			}
		}
		return max; 
	}
	
	/**
	 * Mirror of getMaxLimit: it returns the smallest of the start and every element. For example,
	 * a start of 0 with 5 and -3 gives -3.
	 */
	double getMinLimit(double min, double[] nums){
		for(int i = 0; i < nums.length; i++){
			if(min > nums[i]){
				min = nums[i];
			}
		}
		return min; 
	}
	
	/**
	 * Applies three rules in order: position, then the single-record case, then clicked. For
	 * example, with 3 records and dayMark 1 both arrows show, and clicked true then hides both.
	 */
	private void setDayTriangleShow(boolean clicked){
		if(dayMark == 0){
			chart_day_to_left.setVisibility(View.GONE);
			chart_day_to_right.setVisibility(View.VISIBLE);
		}else if(dayMark == dataList.size() - 1){
			chart_day_to_left.setVisibility(View.VISIBLE);
			chart_day_to_right.setVisibility(View.GONE);
		}else{
			chart_day_to_left.setVisibility(View.VISIBLE);
			chart_day_to_right.setVisibility(View.VISIBLE);
		}
		
		if(dataList.size() <= 1){
			chart_day_to_left.setVisibility(View.GONE);
			chart_day_to_right.setVisibility(View.GONE);
		}
		
		if(clicked){
			chart_day_to_left.setVisibility(View.GONE);
			chart_day_to_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Worked example with 150 actual and the default price 7.6: cigarettes come to round(10) = 10
	 * and life to round(20) = 20. Money is round(23.9 × 150 / 180) = round(19.92) = 20, which
	 * shows as 2.0.
	 */
	private void setDayInfo(){
		double actualNum = dataList.get(dayMark).getNum_actual();
		int cigaretteNum = (int) Math.round(actualNum / 15d); 
		int lifeNum = (int) Math.round(2 * actualNum / 15d);
		
		// Used when the stored price is blank. The cap at 31.5 keeps the factor 31.5 minus price
		// at zero for larger prices.
		double price = 7.6;
		String cigarettePrice = PreferenceHelper.get(context, Constants.ESMOKING_CIGARETTE_PRICE);
		// trim needs a non-null string, and a text that is not a number makes Double.valueOf throw
		// NumberFormatException.
		if(StringUtils.isNotEmpty(cigarettePrice.trim())){
			price = Double.valueOf(cigarettePrice);
			if(price > 31.5d){
				price = 31.5d;
			}
		}
		// The money figure is counted in tenths: it is rounded to a whole number, then divided by
		// 10 to show one decimal.
		int moneyNum = (int) Math.round((31.5 - price) * actualNum / 180);
		double saveMoney = moneyNum / 10d;
		
		chart_day_life_text.setText(getString(R.string.chart_text_info_1) + lifeNum + getString(R.string.chart_text_info_2));
		chart_day_cigarette_text.setText(getString(R.string.chart_text_info_3) + cigaretteNum + getString(R.string.chart_text_info_4));
		chart_day_money_text.setText(getString(R.string.chart_text_info_5) + saveMoney);
	}
	
	/**
	 * Builds the week bar chart with plan and actual series for the week that starts on DateUtil's
	 * current Monday, so the first week shown follows the calendar, not the records.
	 */
	private void setWeekChartParams(){
		thisMondayStr = DateUtil.getThisMondayStr();
		Map<String, double[]> map = DayDataHelper.getWeekDataDoubleArray(dataList,thisMondayStr);
		// The helper map holds "planDouble" and "actualDouble" arrays and a one-element
		// "actualTotalNumArray".
		thisWeekActualTotalNum = map.get("actualTotalNumArray")[0];
		
		String year = thisMondayStr.substring(0, 4);
		String month = thisMondayStr.substring(4, 6);
		String day = thisMondayStr.substring(6, 8);
		String mondayStr = year + "-" + month + "-" + day;
		// Sunday is Monday plus six days, kept so the arrow check and the share text can use the
		// week's last day.
		thisSundayStr = DateUtil.getDifferDate(thisMondayStr, 6);
		String sundayStr = thisSundayStr.substring(0, 4) + "-" + thisSundayStr.substring(4, 6) + "-" + thisSundayStr.substring(6, 8);
		String showTitleStr = mondayStr + " " + getResources().getString(R.string.chart_title_to) + " " + sundayStr;
		
		String[] titles = new String[] { getResources().getString(R.string.chart_plan_num), getResources().getString(R.string.chart_actual_num) };
		
		List<double[]> yNums = new ArrayList<double[]>();
	    yNums.add(map.get("planDouble"));
	    yNums.add(map.get("actualDouble"));
	    //修改过的addXYSeries方法，这里只加载所有Y轴值，x轴按顺序自动生成
	    addXYSeries(datasetOfWeek, titles, yNums);
	    int[] colors = new int[] { getResources().getColor(R.color.default_blue), getResources().getColor(R.color.default_orange) };
	    rendererOfWeek = buildRenderer(colors);
	    
	    // The scaled maximum covers both series. For example, a plan maximum of 500 and an actual
	    // maximum of 620 give 620 × 1.1666666, about 723.3.
	    weekYmax = getMaxLimit(100, map.get("planDouble"));
		weekYmax = getMaxLimit(weekYmax, map.get("actualDouble"));
		weekYmax = weekYmax * 1.1666666f;
	    
	    setChartSettings2(rendererOfWeek, showTitleStr, getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_date_day), 
	    		getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_unit_num), 0.5d, 7.5d, weekYmin, weekYmax);
	    // Zero numeric x labels leaves only the seven weekday text labels on the axis.
	    rendererOfWeek.setXLabels(0);
	    rendererOfWeek.setYLabels(10);
	    rendererOfWeek.addXTextLabel(1d, "MON");
	    rendererOfWeek.addXTextLabel(2d, "TUE");
	    rendererOfWeek.addXTextLabel(3d, "WED");
	    rendererOfWeek.addXTextLabel(4d, "THU");
	    rendererOfWeek.addXTextLabel(5d, "FRI");
	    rendererOfWeek.addXTextLabel(6d, "SAT");
	    rendererOfWeek.addXTextLabel(7d, "SUN");
	    
	    int length = rendererOfWeek.getSeriesRendererCount();
	    for (int i = 0; i < length; i++) {
	      SimpleSeriesRenderer seriesRenderer = rendererOfWeek.getSeriesRendererAt(i);
	      seriesRenderer.setDisplayChartValues(true);
	      seriesRenderer.setChartValuesSpacing(5.0f);
	      // Values are drawn right-aligned here, unlike the centred day values, because two bars
	      // share each weekday.
	      seriesRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
	      seriesRenderer.setChartValuesTextSize(20);
	    }
	    
	    rendererOfWeek.setShowGridX(true);
	    rendererOfWeek.setXLabelsAlign(Paint.Align.CENTER);
	    rendererOfWeek.setYLabelsAlign(Paint.Align.RIGHT);
	    
	    rendererOfWeek.setPanEnabled(false, false);
	    rendererOfWeek.setZoomEnabled(false, false);
	    
	    // A bar spacing of 0.5 is set for the two series on each weekday.
	    rendererOfWeek.setBarSpacing(0.5d);
	    chartViewOfWeek = ChartFactory.getBarChartView(this, datasetOfWeek, rendererOfWeek,BarChart.Type.DEFAULT);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    params.topMargin = 20;
	    if(chartViewOfWeek != null){
	    	chart_week_axis_area.addView(chartViewOfWeek,params);
	    }
	    
	    //设置点击事件，箭头点击后隐藏，再次点击则显示
	    chartViewOfWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean clicked = Boolean.valueOf(chartViewOfWeek.getTag()+"");
				setWeekTriangleShow(clicked);
				chartViewOfWeek.setTag(!clicked);
			}
		});
	    
	    setWeekInfo();
	}
	
	/**
	 * The eight-digit dates compare as ints in date order. Left hides when the earliest record is
	 * on or after this Monday, and right hides when the latest record is on or before this Sunday,
	 * meaning no data lies beyond that side.
	 */
	private void setWeekTriangleShow(boolean clicked){
		if(Integer.valueOf(thisMondayStr) <= minDate){
			chart_week_to_left.setVisibility(View.GONE);
		}else{
			chart_week_to_left.setVisibility(View.VISIBLE);
		}
		
		if(Integer.valueOf(thisSundayStr) >= maxDate){
			chart_week_to_right.setVisibility(View.GONE);
		}else{
			chart_week_to_right.setVisibility(View.VISIBLE);
		}
		
		if(clicked){
			chart_week_to_right.setVisibility(View.GONE);
			chart_week_to_left.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same formulas as setDayInfo, applied to the week's actual total.
	 */
	private void setWeekInfo(){
		int cigaretteNum = (int) Math.round(thisWeekActualTotalNum / 15d); 
		int lifeNum = (int) Math.round(thisWeekActualTotalNum * 2 / 15d);
		
		double price = 7.6;
		String cigarettePrice = PreferenceHelper.get(context, Constants.ESMOKING_CIGARETTE_PRICE);
		if(StringUtils.isNotEmpty(cigarettePrice.trim())){
			price = Double.valueOf(cigarettePrice);
			if(price > 31.5d){
				price = 31.5d;
			}
		}
		int moneyNum = (int) Math.round(thisWeekActualTotalNum * (31.5 - price) / 180);
		double saveMoney = moneyNum / 10d;
		
		chart_week_life_text.setText(getString(R.string.chart_text_info_1) + lifeNum + getString(R.string.chart_text_info_2));
		chart_week_cigarette_text.setText(getString(R.string.chart_text_info_3) + cigaretteNum + getString(R.string.chart_text_info_4));
		chart_week_money_text.setText(getString(R.string.chart_text_info_5) + saveMoney);
	}
	
	/**
	 * Builds the month line chart for the month of the latest record, with plan and actual series
	 * of four points each.
	 */
	private void setMonthChartParams(){
		if(dataList.size() == 0) return;
		
		// The first six digits of maxDate give the year and month.
		thisMonthStr = String.valueOf(maxDate).substring(0, 6);
		Map<String, double[]> map = DayDataHelper.get4WeekActualDataDoubleArray(dataList,thisMonthStr);
		thisMonthActualTotalNum = map.get("actualTotalNumArray")[0];
		
		String year = thisMonthStr.substring(0, 4);
		String month = thisMonthStr.substring(4, 6);
		String showDateStr = year + "-" + month;
		
		String[] titles = new String[] { getResources().getString(R.string.chart_plan_num), getResources().getString(R.string.chart_actual_num) };
		List<double[]> xNums = new ArrayList<double[]>();
	    for (int i = 0; i < titles.length; i++) {
	      // Each series gets its x values from getXAxisNums from 1 to 5 with a count of 4, paired
	      // with the helper's values.
	      xNums.add(DayDataHelper.getXAxisNums(1d, 5d, 4));
	    }
	    List<double[]> yNums = new ArrayList<double[]>();
	    yNums.add(map.get("planDouble"));
	    yNums.add(map.get("actualDouble"));
	    addXYSeries(datasetOfMongth, titles, xNums, yNums, 0);
	    int[] colors = new int[] { getResources().getColor(R.color.default_blue), getResources().getColor(R.color.default_orange) };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE };
	    rendererOfMonth = buildRenderer(colors, styles);
	    
	    monthYmax = getMaxLimit(100, map.get("planDouble"));
		monthYmax = getMaxLimit(monthYmax, map.get("actualDouble"));
		monthYmax = monthYmax * 1.1666666f;
	    
	    // The x window of 0.09 to 4.99 frames the four weekly points; panning is turned off below.
	    setChartSettings3(rendererOfMonth, showDateStr, getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_date_week), 
	    		getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_unit_num), 0.09d, 4.99d, monthYmin, monthYmax);
	    
	    rendererOfMonth.setXLabels(5);
	    rendererOfMonth.setYLabels(10);
	    // A point size of 4 replaces the 8 set in setRenderer for this chart only.
	    rendererOfMonth.setPointSize(4f);
	    rendererOfMonth.setShowGridX(true);
	    rendererOfMonth.setXLabelsAlign(Paint.Align.CENTER);
	    rendererOfMonth.setYLabelsAlign(Paint.Align.RIGHT);
	    
	    rendererOfMonth.setPanEnabled(false, false);
	    rendererOfMonth.setZoomEnabled(false, false);
	    
	    // A line chart; the circle point styles mark each weekly value.
	    chartViewOfMonth = ChartFactory.getLineChartView(this, datasetOfMongth, rendererOfMonth);
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    params.topMargin = 20;
	    if(chartViewOfMonth != null){
	    	chart_month_axis_area.addView(chartViewOfMonth,params);
	    }
	    
	    //设置点击事件，箭头点击后隐藏，再次点击则显示
	    chartViewOfMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean clicked = Boolean.valueOf(chartViewOfMonth.getTag()+"");
				setMonthTriangleShow(clicked);
				chartViewOfMonth.setTag(!clicked);
			}
		});
	    setMonthInfo();
	}
	
	/**
	 * Compares six-digit month strings for equality only: an arrow hides when the shown month is
	 * the earliest or the latest month with records.
	 */
	private void setMonthTriangleShow(boolean clicked){
		String minMonth = String.valueOf(minDate).substring(0, 6);
		String maxMonth = String.valueOf(maxDate).substring(0, 6);
		if(thisMonthStr.equals(minMonth)){
			chart_month_to_left.setVisibility(View.GONE);
		}else{
			chart_month_to_left.setVisibility(View.VISIBLE);
		}
		
		if(thisMonthStr.equals(maxMonth)){
			chart_month_to_right.setVisibility(View.GONE);
		}else{
			chart_month_to_right.setVisibility(View.VISIBLE);
		}
		
		if(clicked){
			chart_month_to_left.setVisibility(View.GONE);
			chart_month_to_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same formulas as setDayInfo, applied to the month's actual total.
	 */
	private void setMonthInfo(){
		int cigaretteNum = (int) Math.round(thisMonthActualTotalNum / 15d); 
		int lifeNum = (int) Math.round(thisMonthActualTotalNum * 2 / 15d);
		
		double price = 7.6;
		String cigarettePrice = PreferenceHelper.get(context, Constants.ESMOKING_CIGARETTE_PRICE);
		if(StringUtils.isNotEmpty(cigarettePrice.trim())){
			price = Double.valueOf(cigarettePrice);
			if(price > 31.5d){
				price = 31.5d;
			}
		}
		int moneyNum = (int) Math.round(thisMonthActualTotalNum * (31.5 - price) / 180);
		double saveMoney = moneyNum / 10d;
		
		chart_month_life_text.setText(getString(R.string.chart_text_info_1) + lifeNum + getString(R.string.chart_text_info_2));
		chart_month_cigarette_text.setText(getString(R.string.chart_text_info_3) + cigaretteNum + getString(R.string.chart_text_info_4));
		chart_month_money_text.setText(getString(R.string.chart_text_info_5) + saveMoney);
	}
	
	/**
	 * Builds the year line chart for the year of the latest record, with twelve plan and actual
	 * points, and allows x panning.
	 */
	private void setYearChartParams(){
		thisYearStr = String.valueOf(maxDate).substring(0, 4);
		Map<String, double[]> map = DayDataHelper.get12MonthActualDataDoubleArray(dataList,thisYearStr);
		thisYearActualTotalNum = map.get("actualTotalNumArray")[0];
		String showDateStr = thisYearStr;
		
		String[] titles = new String[] { getResources().getString(R.string.chart_plan_num), getResources().getString(R.string.chart_actual_num) };
		List<double[]> xNums = new ArrayList<double[]>();
	    for (int i = 0; i < titles.length; i++) {
	      // Each series gets its x values from getXAxisNums from 1 to 13 with a count of 12, one
	      // point per month.
	      xNums.add(DayDataHelper.getXAxisNums(1d, 13d, 12));
	    }
	    List<double[]> yNums = new ArrayList<double[]>();
	    yNums.add(map.get("planDouble"));
	    yNums.add(map.get("actualDouble"));
	    addXYSeries(datasetOfYear, titles, xNums, yNums, 0);
	    int[] colors = new int[] { getResources().getColor(R.color.default_blue), getResources().getColor(R.color.default_orange) };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE };
	    rendererOfYear = buildRenderer(colors, styles);
	    
	    yearYmax = getMaxLimit(100, map.get("planDouble"));
		yearYmax = getMaxLimit(yearYmax, map.get("actualDouble"));
		yearYmax = yearYmax * 1.1666666f;
	    
	    // The window of 0.09 to 8.79 shows only part of the twelve months, and panning reveals the
	    // rest.
	    setChartSettings4(rendererOfYear, showDateStr, getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_date_month), 
	    		getResources().getString(R.string.chart_unit)+getResources().getString(R.string.chart_unit_num), 0.09d, 8.79d, yearYmin, yearYmax);
	    
	    rendererOfYear.setXLabels(9);
	    rendererOfYear.setYLabels(10);
	    rendererOfYear.setPointSize(8f);
	    
	    rendererOfYear.setShowGridX(true);
	    rendererOfYear.setXLabelsAlign(Paint.Align.CENTER);
	    rendererOfYear.setYLabelsAlign(Paint.Align.RIGHT);
	    
	    // Only the x axis pans; zoom is off, so the touch clamp below is what bounds the window.
	    rendererOfYear.setPanEnabled(true, false);
	    rendererOfYear.setZoomEnabled(false, false);
	    
	    chartViewOfYear = ChartFactory.getLineChartView(this, datasetOfYear, rendererOfYear);
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    params.topMargin = 20;
	    if(chartViewOfYear != null){
	    	chart_year_axis_area.addView(chartViewOfYear,params);
	    }
	    	    
	    // Like detectorDay, it is created once and the callback reads the chartViewOfYear field at
	    // each tap.
	    if(detectorYear == null){
			detectorYear = new GestureDetector(context, new GestureListener(){
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					boolean clicked = Boolean.valueOf(chartViewOfYear.getTag()+"");
					setYearTriangleShow(clicked);
					chartViewOfYear.setTag(!clicked);
					return super.onSingleTapUp(e);
				}
			});
		}
	    chartViewOfYear.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detectorYear.onTouchEvent(event);
				switch(event.getAction()){
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
						// If the window slides left of 0.09 it snaps to 0.09 to 8.79, and if it
						// passes 12.9 it snaps to 4.9 to 12.9; the check returns false so the
						// chart keeps panning.
						if(rendererOfYear.getXAxisMin() < 0.09d){
						   	rendererOfYear.setXAxisMin(0.09d);
						   	rendererOfYear.setXAxisMax(8.79d);
						   	chartViewOfYear.repaint();
						}
						if(rendererOfYear.getXAxisMax() > 12.9d){
							rendererOfYear.setXAxisMax(12.9d);
							rendererOfYear.setXAxisMin(4.9d);
						   	chartViewOfYear.repaint();
						}
					break;
				}
				return false;
			}
		});
	    setYearInfo();
	}
	
	/**
	 * Compares four-digit year strings: an arrow hides when the shown year is the earliest or the
	 * latest year with records, and clicked hides both.
	 */
	private void setYearTriangleShow(boolean clicked){
		String minYear = String.valueOf(minDate).substring(0, 4);
		String maxYear = String.valueOf(maxDate).substring(0, 4);
		if(thisYearStr.equals(minYear)){
			chart_year_to_left.setVisibility(View.GONE);
		}else{
			chart_year_to_left.setVisibility(View.VISIBLE);
		}
		
		if(thisYearStr.equals(maxYear)){
			chart_year_to_right.setVisibility(View.GONE);
		}else{
			chart_year_to_right.setVisibility(View.VISIBLE);
		}
		if(clicked){
			chart_year_to_left.setVisibility(View.GONE);
			chart_year_to_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same formulas as setDayInfo, applied to the year's actual total.
	 */
	private void setYearInfo(){
		int cigaretteNum = (int) Math.round(thisYearActualTotalNum / 15d); 
		int lifeNum = (int) Math.round(thisYearActualTotalNum * 2 / 15d);
		
		double price = 7.6;
		String cigarettePrice = PreferenceHelper.get(context, Constants.ESMOKING_CIGARETTE_PRICE);
		if(StringUtils.isNotEmpty(cigarettePrice.trim())){
			price = Double.valueOf(cigarettePrice);
			if(price > 31.5d){
				price = 31.5d;
			}
		}
		int moneyNum = (int) Math.round(thisYearActualTotalNum * (31.5 - price) / 180);
		double saveMoney = moneyNum / 10d;
		
		chart_year_life_text.setText(getString(R.string.chart_text_info_1) + lifeNum + getString(R.string.chart_text_info_2));
		chart_year_cigarette_text.setText(getString(R.string.chart_text_info_3) + cigaretteNum + getString(R.string.chart_text_info_4));
		chart_year_money_text.setText(getString(R.string.chart_text_info_5) + saveMoney);
	}
	
	/**
	   * Builds an XY multiple series renderer.
	   * 
	   * @param colors the series rendering colors
	   * @param styles the series point styles
	   * @return the XY multiple series renderers
	   */
	  protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		
		// Creates a fresh renderer for the line charts; the caller stores it in the chart's
		// renderer field.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
		
	  }
	  
	  /**
	   * Sets a few of the series renderer settings.
	   * 
	   * @param renderer the renderer to set the properties to
	   * @param colors the series renderer colors
	   * @param styles the series renderer styles
	   */
	  protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		
		// Text sizes, point size and margins are shared by every line chart.
		renderer.setAxisTitleTextSize(40);//轴标题的文字大小
		renderer.setChartTitleTextSize(50);//标题
		renderer.setLabelsTextSize(30);//轴上面的数字大小
		renderer.setLegendTextSize(40);//上侧标题说明
		renderer.setPointSize(8);
		//设置四边距离（并不改变总大小）
		int[] chartMargin = {100, 100, 80, 50};//上左下右
		renderer.setMargins(chartMargin);
		// One XYSeriesRenderer is added per colour and takes styles at the same index, so styles
		// must have at least as many entries as colours.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(false);
			r.setLineWidth(2f);
			renderer.addSeriesRenderer(r);
		}
		// White background and margins; the axis and label colours below are read from resources.
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, getResources().getColor(R.color.chart_gray));
		
		renderer.setYLabelsPadding(10);
		renderer.setAxesColor(getResources().getColor(R.color.chart_gray));
		renderer.setXLabelsColor(getResources().getColor(R.color.chart_gray));
		renderer.setYLabelsColor(0, getResources().getColor(R.color.chart_gray));
		renderer.setLabelsColor(getResources().getColor(R.color.default_orange));
	  }
	  
	  //不带点样式的渲染器（柱状图用）
	  protected XYMultipleSeriesRenderer buildRenderer(int[] colors) {
		
		// The bar-chart variant: one SimpleSeriesRenderer per colour, with no point style, and
		// otherwise the same settings as the line variant.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors);
		return renderer;
		
	  }
	  
	  //不带点样式的渲染器设置（柱状图用）
	  protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors) {
	    
		renderer.setAxisTitleTextSize(40);//轴标题的文字大小
		renderer.setChartTitleTextSize(50);//标题
		renderer.setLabelsTextSize(30);//轴上面的数字大小
		renderer.setLegendTextSize(40);//上侧标题说明
		renderer.setPointSize(8);
		//设置四边距离（并不改变总大小）
		int[] chartMargin = {100, 100, 80, 50};//上左下右
		renderer.setMargins(chartMargin);
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			// Bar series only need a colour, so SimpleSeriesRenderer is used instead of
			// XYSeriesRenderer.
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, getResources().getColor(R.color.chart_gray));
		
		renderer.setYLabelsPadding(10);
		renderer.setAxesColor(getResources().getColor(R.color.chart_gray));
		renderer.setXLabelsColor(getResources().getColor(R.color.chart_gray));
		renderer.setYLabelsColor(0, getResources().getColor(R.color.chart_gray));
		renderer.setLabelsColor(getResources().getColor(R.color.default_orange));
	  }
	  
	  /**
	   * Writes the day chart's unit and date texts into the views outside the chart, and sets the
	   * initial x and y ranges on the renderer.
	   */
	  protected void setChartSettings1(XYMultipleSeriesRenderer renderer, String title, String xTitle,
		      String yTitle, double xMin, double xMax, double yMin, double yMax) {
		chart_general_unit_type1.setText(xTitle);
		chart_general_unit_puff1.setText(yTitle);
		chart_general_dates1.setText(title);
	    renderer.setXAxisMin(xMin);
	    renderer.setXAxisMax(xMax);
	    renderer.setYAxisMin(yMin);
	    renderer.setYAxisMax(yMax);

	  }
	  
	  /**
	   * Same as setChartSettings1, but for the week texts.
	   */
	  protected void setChartSettings2(XYMultipleSeriesRenderer renderer, String title, String xTitle,
	      String yTitle, double xMin, double xMax, double yMin, double yMax) {
		chart_general_unit_type2.setText(xTitle);
		chart_general_unit_puff2.setText(yTitle);
		chart_general_dates2.setText(title);
	    renderer.setXAxisMin(xMin);
	    renderer.setXAxisMax(xMax);
	    renderer.setYAxisMin(yMin);
	    renderer.setYAxisMax(yMax);

	  }
	  
	  /**
	   * Same as setChartSettings1, but for the month texts.
	   */
	  protected void setChartSettings3(XYMultipleSeriesRenderer renderer, String title, String xTitle,
	      String yTitle, double xMin, double xMax, double yMin, double yMax) {
		chart_general_unit_type3.setText(xTitle);
		chart_general_unit_puff3.setText(yTitle);
		chart_general_dates3.setText(title);
	    renderer.setXAxisMin(xMin);
	    renderer.setXAxisMax(xMax);
	    renderer.setYAxisMin(yMin);
	    renderer.setYAxisMax(yMax);

	  }
	  
	  /**
	   * Same as setChartSettings1, but for the year texts.
	   */
	  protected void setChartSettings4(XYMultipleSeriesRenderer renderer, String title, String xTitle,
	      String yTitle, double xMin, double xMax, double yMin, double yMax) {
		chart_general_unit_type4.setText(xTitle);
		chart_general_unit_puff4.setText(yTitle);
		chart_general_dates4.setText(title);
	    renderer.setXAxisMin(xMin);
	    renderer.setXAxisMax(xMax);
	    renderer.setYAxisMin(yMin);
	    renderer.setYAxisMax(yMax);

	  }
	  
	  /**
	   * Returns a new dataset filled by the five-argument addXYSeries with scale 0.
	   */
	  protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
		      List<double[]> yValues) {
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    addXYSeries(dataset, titles, xValues, yValues, 0);
	    return dataset;

	  }
	  
	  /**
	   * Adds one XYSeries per title, so xValues and yValues must each hold at least titles.length
	   * arrays. Each series takes the shorter length; for example, 24 x values and 25 y values
	   * give 24 points.
	   */
	  public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues, List<double[]> yValues,
		      int scale) {
	    int length = titles.length;
	    for (int i = 0; i < length; i++) {
	      XYSeries series = new XYSeries(titles[i], scale);
	      double[] xV = xValues.get(i);
	      double[] yV = yValues.get(i);
	      int seriesLength;
	      if(yV.length > xV.length){
	    	  seriesLength = xV.length;
	      }else{
	    	  seriesLength = yV.length;
	      }
	      for (int k = 0; k < seriesLength; k++) {
	        series.add(xV[k], yV[k]);
	      }
	      dataset.addSeries(series);
	    }

	  }
	  
	  //这段是自动生成的x点（根据y的数量），只使用y的数据
	  public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
		      List<double[]> yValues) {
		    int length = titles.length;
		    for (int i = 0; i < length; i++) {
		      CategorySeries series = new CategorySeries(titles[i]);
		      double[] yV = yValues.get(i);
		      int seriesLength = yV.length;
		      for (int k = 0; k < seriesLength; k++) {
		        series.add(yV[k]);
		      }
		      dataset.addSeries(series.toXYSeries());
		    }

	  }

	/**
	 * Closes the activity.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Each branch gives one tab the selected background, shows its area and hides the other three.
	 * The day and week branches set the share tag to 0 or 1, while the month and year branches
	 * leave it unchanged; share is made invisible in every branch.
	 */
	private View.OnClickListener titleSelectedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.top_day_text:
					top_share.setTag(0);
					top_share.setVisibility(View.INVISIBLE);
					top_day_text.setBackgroundResource(R.drawable.myplan_abc_selected);
					top_day_text.setTextColor(getResources().getColor(R.color.default_white));
					top_week_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_week_text.setTextColor(getResources().getColor(R.color.default_white));
					top_month_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_month_text.setTextColor(getResources().getColor(R.color.default_white));
					top_year_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_year_text.setTextColor(getResources().getColor(R.color.default_white));
					
					chart_day_area.setVisibility(View.VISIBLE);
					chart_week_area.setVisibility(View.GONE);
					chart_month_area.setVisibility(View.GONE);
					chart_year_area.setVisibility(View.GONE);
					break;

				case R.id.top_week_text:
					top_share.setTag(1);
					top_share.setVisibility(View.INVISIBLE);
					top_day_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_day_text.setTextColor(getResources().getColor(R.color.default_white));
					top_week_text.setBackgroundResource(R.drawable.myplan_abc_selected);
					top_week_text.setTextColor(getResources().getColor(R.color.default_white));
					top_month_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_month_text.setTextColor(getResources().getColor(R.color.default_white));
					top_year_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_year_text.setTextColor(getResources().getColor(R.color.default_white));
					
					chart_day_area.setVisibility(View.GONE);
					chart_week_area.setVisibility(View.VISIBLE);
					chart_month_area.setVisibility(View.GONE);
					chart_year_area.setVisibility(View.GONE);
					break;

				case R.id.top_month_text:
					top_share.setVisibility(View.INVISIBLE);
					top_day_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_day_text.setTextColor(getResources().getColor(R.color.default_white));
					top_week_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_week_text.setTextColor(getResources().getColor(R.color.default_white));
					top_month_text.setBackgroundResource(R.drawable.myplan_abc_selected);
					top_month_text.setTextColor(getResources().getColor(R.color.default_white));
					top_year_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_year_text.setTextColor(getResources().getColor(R.color.default_white));
					
					chart_day_area.setVisibility(View.GONE);
					chart_week_area.setVisibility(View.GONE);
					chart_month_area.setVisibility(View.VISIBLE);
					chart_year_area.setVisibility(View.GONE);
					break;

				case R.id.top_year_text:
					top_share.setVisibility(View.INVISIBLE);
					top_day_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_day_text.setTextColor(getResources().getColor(R.color.default_white));
					top_week_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_week_text.setTextColor(getResources().getColor(R.color.default_white));
					top_month_text.setBackgroundResource(R.drawable.my_plan_abc_normal);
					top_month_text.setTextColor(getResources().getColor(R.color.default_white));
					top_year_text.setBackgroundResource(R.drawable.myplan_abc_selected);
					top_year_text.setTextColor(getResources().getColor(R.color.default_white));
					
					chart_day_area.setVisibility(View.GONE);
					chart_week_area.setVisibility(View.GONE);
					chart_month_area.setVisibility(View.GONE);
					chart_year_area.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
	
	/**
	 * Moves dayMark by one and redraws the day chart in place, reusing its dataset and renderer.
	 */
	private View.OnClickListener dayToChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.chart_day_to_left:
					// The guards stop the redraw when the index leaves the list; the arrows are
					// hidden at the ends, so a normal tap stays in range.
					dayMark--;
					if(dayMark < 0) return;
					break;
		
				case R.id.chart_day_to_right:
					dayMark++;
					if(dayMark > dataList.size() - 1) return;
					break;
			}
			
			double[] doubleY = DayDataHelper.getDayDataDoubleArray(dataList.get(dayMark));
			String dateStr = String.valueOf(dataList.get(dayMark).getDate());
			String year = dateStr.substring(0, 4);
			String month = dateStr.substring(4, 6);
			String day = dateStr.substring(6, 8);
			String showDateStr = year + "-" + month + "-" + day;
			
			List<double[]> xValues = new ArrayList<double[]>();
			xValues.add(DayDataHelper.getXAxisNums(0d, 24d, 24));
			List<double[]> yValues = new ArrayList<double[]>();
			yValues.add(doubleY);
			
			// Series 0 is cleared and refilled rather than rebuilt, so the chart view and its x
			// pan window stay as the user left them.
			XYSeries series = datasetOfDay.getSeriesAt(0);
		    series.clear();
			double[] xV = xValues.get(0);
			double[] yV = yValues.get(0);
			// The loop follows the y length, so the hourly array must not be longer than the 24 x
			// values from getXAxisNums.
			int seriesLength = yV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			
			//控制上下坐标
			dayYmax = getMaxLimit(100, doubleY);
			dayYmax = dayYmax * 1.1666666f;
			// The y limits are set for scale 0, matching the scale the series was created with.
			rendererOfDay.setYAxisMax(dayYmax, 0);
			rendererOfDay.setYAxisMin(dayYmin, 0);
			
			chart_general_dates1.setText(showDateStr);
			
			chartViewOfDay.repaint();
			
			// Passing false recomputes the arrows from the new position and shows them.
			setDayTriangleShow(false);
			
			setDayInfo();
		}
	};
	
	/**
	 * Shifts both ends of the week by seven days and rebuilds the week series from the helper's
	 * arrays.
	 */
	private View.OnClickListener weekToChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.chart_week_to_left:
				thisMondayStr = DateUtil.getDifferDate(thisMondayStr, -7);
				thisSundayStr = DateUtil.getDifferDate(thisSundayStr, -7);
				break;
			case R.id.chart_week_to_right:
				thisMondayStr = DateUtil.getDifferDate(thisMondayStr, 7);
				thisSundayStr = DateUtil.getDifferDate(thisSundayStr, 7);
				break;
			}
			
			Map<String, double[]> map = DayDataHelper.getWeekDataDoubleArray(dataList,thisMondayStr);
			thisWeekActualTotalNum = map.get("actualTotalNumArray")[0];
			
			String year = thisMondayStr.substring(0, 4);
			String month = thisMondayStr.substring(4, 6);
			String day = thisMondayStr.substring(6, 8);
			String mondayStr = year + "-" + month + "-" + day;
			String sundayStr = thisSundayStr.substring(0, 4) + "-" + thisSundayStr.substring(4, 6) + "-" + thisSundayStr.substring(6, 8);
			String showTitleStr = mondayStr + " " + getResources().getString(R.string.chart_title_to) + " " + sundayStr;
			
			
			
			String[] titles = new String[] { getResources().getString(R.string.chart_plan_num), getResources().getString(R.string.chart_actual_num) };
			
			List<double[]> yNums = new ArrayList<double[]>();
		    yNums.add(map.get("planDouble"));
		    yNums.add(map.get("actualDouble"));
		    
			// Clearing is needed because new category series are added; without it the dataset
			// would grow to four series while the renderer holds two.
			datasetOfWeek.clear();
			addXYSeries(datasetOfWeek, titles, yNums);
			
			weekYmax = getMaxLimit(100, map.get("planDouble"));
			weekYmax = getMaxLimit(weekYmax, map.get("actualDouble"));
			weekYmax = weekYmax * 1.1666666f;
			rendererOfWeek.setYAxisMax(weekYmax);
			rendererOfWeek.setYAxisMin(weekYmin);
			
			chart_general_dates2.setText(showTitleStr);
			
			chartViewOfWeek.repaint();
			
			setWeekTriangleShow(false);
			
			setWeekInfo();
		}
	};
	
	/**
	 * Moves the month by one and refills the two month series in place.
	 */
	private View.OnClickListener monthToChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.chart_month_to_left:
					// DateUtil shifts the six-digit month string by the given number of months.
					thisMonthStr = DateUtil.getDifferMonth(thisMonthStr, -1);
					break;
				case R.id.chart_month_to_right:
					thisMonthStr = DateUtil.getDifferMonth(thisMonthStr, 1);
					break;
			}
			Map<String, double[]> map = DayDataHelper.get4WeekActualDataDoubleArray(dataList,thisMonthStr);
			thisMonthActualTotalNum = map.get("actualTotalNumArray")[0];
			
			Log.i("xiaoming", "20140215-----thisMonthStr:" + thisMonthStr);
			String year = thisMonthStr.substring(0, 4);
			String month = thisMonthStr.substring(4, 6);
			String showDateStr = year + "-" + month;
			
			List<double[]> xValues = new ArrayList<double[]>();
			// Loops over the two series built in setMonthChartParams; yValues also holds two
			// arrays, so these counts must match.
			for (int i = 0; i < datasetOfMongth.getSeriesCount(); i++) {
				xValues.add(DayDataHelper.getXAxisNums(1d, 5d, 4));
			}
			List<double[]> yValues = new ArrayList<double[]>();
			yValues.add(map.get("planDouble"));
			yValues.add(map.get("actualDouble"));
			
			for (int i = 0; i < datasetOfMongth.getSeriesCount(); i++) {
				XYSeries series = datasetOfMongth.getSeriesAt(i);
			    series.clear();
				double[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = yV.length;
				for (int k = 0; k < seriesLength; k++) {
					series.add(xV[k], yV[k]);
				}
			}
			
			monthYmax = getMaxLimit(100, map.get("planDouble"));
			monthYmax = getMaxLimit(monthYmax, map.get("actualDouble"));
			monthYmax = monthYmax * 1.1666666f;
			rendererOfMonth.setYAxisMax(monthYmax);
			rendererOfMonth.setYAxisMin(monthYmin);
			
			chart_general_dates3.setText(showDateStr);
			
			chartViewOfMonth.repaint();
			
			setMonthTriangleShow(false);
			
			setMonthInfo();
		}
	};
	
	/**
	 * Moves the year by one and refills the two year series in place.
	 */
	private View.OnClickListener yearToChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.chart_year_to_left:
					// Parses the four digits, adds or subtracts one, and turns the result back
					// into a string.
					thisYearStr = String.valueOf(Integer.valueOf(thisYearStr)-1);
					break;
				case R.id.chart_year_to_right:
					thisYearStr = String.valueOf(Integer.valueOf(thisYearStr)+1);
					break;
			}
			Map<String, double[]> map = DayDataHelper.get12MonthActualDataDoubleArray(dataList,thisYearStr);
			thisYearActualTotalNum = map.get("actualTotalNumArray")[0];
			
			String showDateStr = thisYearStr;
			
			List<double[]> xValues = new ArrayList<double[]>();
			for (int i = 0; i < datasetOfYear.getSeriesCount(); i++) {
				xValues.add(DayDataHelper.getXAxisNums(1d, 13d, 12));
			}
			List<double[]> yValues = new ArrayList<double[]>();
			yValues.add(map.get("planDouble"));
			yValues.add(map.get("actualDouble"));
			for (int i = 0; i < datasetOfYear.getSeriesCount(); i++) {
				XYSeries series = datasetOfYear.getSeriesAt(i);
			    series.clear();
				double[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = yV.length;
				for (int k = 0; k < seriesLength; k++) {
					series.add(xV[k], yV[k]);
				}
			}
			
			yearYmax = getMaxLimit(100, map.get("planDouble"));
			yearYmax = getMaxLimit(yearYmax, map.get("actualDouble"));
			yearYmax = yearYmax * 1.1666666f;
			rendererOfYear.setYAxisMax(yearYmax);
			rendererOfYear.setYAxisMin(yearYmin);
			
			chart_general_dates4.setText(showDateStr);
			
			chartViewOfYear.repaint();
			
			setYearTriangleShow(false);
			
			setYearInfo();
		}
	};
	
	
	/**
	 * Sends a plain-text share through the system chooser; the text depends on the share tag.
	 */
	View.OnClickListener shareListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(Intent.ACTION_SEND); 
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, "share"); 
			// The tag holds an Integer 0 or 1; only those two values build a text. Month and year
			// never set the tag, so it keeps the last day or week value.
			switch(Integer.valueOf(top_share.getTag().toString())){
			case 0://day
				// Skips the share when no records were loaded, because dayMark would not index a
				// record.
				if(dataList!=null&&dataList.size()>=1){
					String dateStr = String.valueOf(dataList.get(dayMark).getDate());
					double actualNum=dataList.get(dayMark).getNum_actual();
					// %.0f rounds the actual count to a whole number before it is joined with the
					// reformatted date.
					String str=getString(R.string.share_i_had)+String.format("%.0f",(actualNum))+getString(R.string.share_puffs_in)+Util.formatDateTo(dateStr, "yyyymmdd", "yyyy.m.d");
					intent.putExtra(Intent.EXTRA_TEXT, str);
					startActivity(Intent.createChooser(intent, "share"));
				}
				break;
			case 1://week
				// Uses the current week's total and its Monday and Sunday, as moved by the week
				// arrows.
				String str=getString(R.string.share_i_had)+String.format("%.0f",(thisWeekActualTotalNum))+getString(R.string.share_puffs_from)+Util.formatDateTo(thisMondayStr, "yyyymmdd", "yyyy.m.d")+getString(R.string.share_to)+Util.formatDateTo(thisSundayStr, "yyyymmdd", "yyyy.m.d");
				intent.putExtra(Intent.EXTRA_TEXT, str);
				startActivity(Intent.createChooser(intent, "share"));
				break;
			}
			
		}
	};
	
	/**
	 * A no-op listener in which every boolean callback returns false; the day and year detectors
	 * subclass it and override only onSingleTapUp, whose super call also returns false.
	 */
	class GestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
	}
}

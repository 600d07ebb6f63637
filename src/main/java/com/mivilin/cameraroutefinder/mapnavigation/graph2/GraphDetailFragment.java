/*
 * Shows a recorded track's speed and altitude as two line charts, with arrow buttons and a
 * three-state toggle that zoom both charts together, and a text panel that describes a tapped
 * point. The constructor takes parallel per-sample lists (time, latitude, longitude, speed,
 * height), where index n in each list describes the same sample. onCreateView loads the "Settings"
 * preferences, copies the speeds into the shared values array and draws the speed chart, then
 * overwrites that array with heights and draws the altitude chart, so each fill must come directly
 * before its draw. Both tap listeners use the tapped point index to read every list, and they
 * reverse-geocode the position through lookupAddress.
 */
package com.mivilin.cameraroutefinder.mapnavigation.graph2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivilin.cameraroutefinder.mapnavigation.History.Maps_show_path;
import com.mivilin.cameraroutefinder.mapnavigation.R;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Silences the lint check that flags fragments with a non-default constructor, which this class
 * has.
 */
@SuppressLint("ValidFragment")
public class GraphDetailFragment extends Fragment{

    LineChartView speedChart;
    LineChartView heightChart;
    TriStateToggleButton zoomToggle;
    TextView zoomTypeText;
    SharedPreferences settings;
    /**
     * Per-sample speed and altitude, indexed in step with latitudes, longitudes and times; the tap
     * listeners read all five at the same index.
     */
    List<Float> speeds;
    List<Float> heights;
    /**
     * One-row buffer shared by both charts: it holds speeds while the speed chart is drawn, then
     * heights while the altitude chart is drawn. Its width is fixed at the speed count in the
     * constructor.
     */
    float[][] values;
    TextView markerDetailText;
    ImageView upButton,downButton,leftButton,rightButton;
    /**
     * Appended to the speed axis name and to the speed shown in the detail panel.
     */
    String speedUnit;
    List<Double> longitudes;
    List<Double> latitudes;
    List<String> times;
    /**
     * Full x range of the charts: maxDistance is used when the "measurement" preference is true,
     * otherwise maxTime.
     */
    double maxDistance;
    double maxTime;
    private LineChartData speedLineData;
    private LineChartData heightLineData;
    /**
     * One line per chart and one row in values; pointCount is reset by whichever fill method ran
     * last.
     */
    private int lineCount = 1;
    private int rowCount =1;
    private int pointCount;
    private boolean hasAxisNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = false;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean showAxes = true;
    private boolean isCubic = false;
    private boolean isFilled = false;
    private boolean hasLabels = true;
    /**
     * With labels on but only for the selected point, a value label appears only on the tapped
     * point.
     */
    private boolean hasLabelsOnlyForSelected = true;
    private boolean isInteractive = false;
    /**
     * When true, the point colour would be picked from ChartUtils.COLORS by line index; with one
     * line and false here, the line colour is used.
     */
    private boolean cycleColors= false;
    /**
     * Stores the caller's list references as given, not copies, so later changes to those lists
     * show up in the tap details.
     */
    public GraphDetailFragment(List<String> time, List<Double> latitude, List<Double> longitude, String speedUnit, List<Float> speed, List<Float> height, double maxDistance, double maxTime){
        heights=height;
        speeds=speed;
        this.speedUnit=speedUnit;
        longitudes=longitude;
        latitudes=latitude;
        times=time;
        this.values= new float[1][speed.size()];
        this.maxDistance=maxDistance;
        this.maxTime=maxTime;

    }

    /**
     * Builds the altitude chart from the current contents of values, so fillHeightValues must run
     * first. X positions are spaced by maxDistance, or maxTime when "measurement" is off, divided
     * by the number of speed samples.
     */
    private void drawHeightChart() {
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < lineCount; ++i) {

            List<Float> time_distance = new ArrayList<>();
            // Evenly spaced x positions over the distance, or over the time when "measurement"
            // is off, as on the speed chart. For example, 10 with 5 samples gives positions 0, 2,
            // 4, 6, 8 and 10; a range of 0 gives all zeros. Only the first pointCount are read
            // below.
            float range = (float) (this.settings.getBoolean("measurement", false) ? maxDistance : maxTime);
            for (int k = 0; k <= speeds.size(); k++) {
                time_distance.add(k * range / speeds.size());
            }

            // Pairs each x position with the altitude in row i of the shared buffer, so this must
            // run after fillHeightValues and not after a speed fill.
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < pointCount; ++j) {
                if (this.settings.getBoolean("measurement", false)) {
                    values.add(new PointValue(time_distance.get(j), GraphDetailFragment.this.values[i][j]));
                } else {
                    values.add(new PointValue(time_distance.get(j), GraphDetailFragment.this.values[i][j]));
                }
            }

            Line line = new Line(values);
            line.setColor(getResources().getColor(R.color.Height));
            line.setShape(shape);
            line.setHasPoints(hasPoints);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLines(hasLines);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
            line.setSquare(isInteractive);
            // Index i + 1 modulo the palette length keeps the colour lookup within the array for
            // any line count.
            if (cycleColors) {
                line.setPointColor((ChartUtils.COLORS[((i + 1) % ChartUtils.COLORS.length)]));
            }

            lines.add(line);
        }

        // A fresh LineChartData replaces whatever the chart held before, so calling this again
        // rebuilds the chart from the current buffer.
        heightLineData = new LineChartData(lines);

        if (showAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis();
            axisY.setHasLines(true);

            // The x axis name follows the same "measurement" preference that picked the x range,
            // so the label matches the spacing: kilometres for distance, minutes for time.
            if (hasAxisNames) {
                if (this.settings.getBoolean("measurement", false)) {
                    axisX.setName(getResources().getString(R.string.distace_Km));
                    axisX.setTextColor(getResources().getColor(R.color.Height));
                } else {
                    axisX.setName(getResources().getString(R.string.Time_mins));
                    axisX.setTextColor(getResources().getColor(R.color.Height));
                }
                axisY.setName(getResources().getString(R.string.Altitude_gr));
                axisY.setTextColor(getResources().getColor(R.color.Height));
            }

            heightLineData.setAxisXBottom(axisX);
            heightLineData.setAxisYLeft(axisY);

        } else {
            heightLineData.setAxisXBottom(null);
            heightLineData.setAxisYLeft(null);
        }

        heightLineData.setBaseValue(Float.NEGATIVE_INFINITY);
        heightChart.setLineChartData(heightLineData);

    }

    /**
     * Sets pointCount to the altitude count and copies the heights into row 0. For example, with
     * speeds [10, 20, 30] and heights [100, 110, 105], values[0] goes from [10, 20, 30] to [100,
     * 110, 105].
     */
    private void fillHeightValues() {
        pointCount=heights.size();
        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < pointCount; ++j) {
                values[i][j] = heights.get(j);
            }
        }
    }

    /**
     * Builds the speed chart from values, so it needs fillSpeedValues beforehand and must run
     * before fillHeightValues replaces the buffer. The chart layout and the tap listener match the
     * altitude chart, but the colour is R.color.Speed.
     */
    private void drawSpeedChart(){

        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < lineCount; ++i) {

            List<Float> time_distance = new ArrayList<>();
            // True spaces the points over maxDistance and false spaces them over maxTime. In both
            // cases the range is split into pointCount steps starting at 0; a range of 0 puts
            // every point at 0.
            if(this.settings.getBoolean("measurement", false)) {
                // Makes pointCount + 1 positions and reads only the first pointCount. For example,
                // maxDistance 6 with 3 samples gives 0, 2, 4, 6, and the points sit at 0, 2 and 4.
                // With no samples, the single position is 0/0, which is NaN, but no point reads
                // it.
                for (int k = 0; k <= pointCount; k++) {
                    time_distance.add(k * (float) maxDistance / pointCount);
                }
            }else{
                for (int k = 0; k <= pointCount; k++) {
                    time_distance.add(k * (float) maxTime / pointCount);
                }
            }

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < pointCount; ++j) {
                // Both branches add the same point; the x spacing was already chosen by the loops
                // above.
                if (this.settings.getBoolean("measurement", false)) {
                    values.add(new PointValue(time_distance.get(j), GraphDetailFragment.this.values[i][j]));
                } else {
                    values.add(new PointValue(time_distance.get(j), GraphDetailFragment.this.values[i][j]));
                }
            }

            Line line = new Line(values);
            line.setColor(getResources().getColor(R.color.Speed));
            line.setShape(shape);
            line.setHasPoints(hasPoints);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLines(hasLines);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
            line.setSquare(isInteractive);
            if (cycleColors) {
                line.setPointColor((ChartUtils.COLORS[((i + 1) % ChartUtils.COLORS.length)]));
            }

            lines.add(line);
        }

        speedLineData = new LineChartData(lines);

        if (showAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis();
            axisY.setHasLines(true);

            if (hasAxisNames) {
                if (this.settings.getBoolean("measurement", false)) {
                    axisX.setName(getResources().getString(R.string.distace_Km));
                    axisX.setTextColor(getResources().getColor(R.color.Speed));
                } else {
                    axisX.setName(getResources().getString(R.string.Time_mins));
                    axisX.setTextColor(getResources().getColor(R.color.Speed));
                }
                // The y axis name is the speed resource string, then the unit, then a closing
                // bracket; a unit of "km/h" ends the name with "km/h]".
                axisY.setName(getResources().getString(R.string.Speed_gr) + this.speedUnit + "]");
                axisY.setTextColor(getResources().getColor(R.color.Speed));
            }

            speedLineData.setAxisXBottom(axisX);
            speedLineData.setAxisYLeft(axisY);

        } else {
            speedLineData.setAxisXBottom(null);
            speedLineData.setAxisYLeft(null);
        }

        // Sets the speed chart's base value to negative infinity instead of keeping the chart
        // library's default.
        speedLineData.setBaseValue(Float.NEGATIVE_INFINITY);
        speedChart.setLineChartData(speedLineData);

    }

    /**
     * Sets pointCount to the speed count and copies the speeds into row 0 of the shared buffer.
     */
    private void fillSpeedValues() {
        pointCount=speeds.size();

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < pointCount; ++j) {

                values[i][j] = speeds.get(j);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    /**
     * The order of steps matters: settings must be loaded before either draw call, because both
     * read "measurement", and each fill must directly come before its draw. The casts require the
     * host activity to be Maps_show_path; its zoom and track-selection buttons are hidden while
     * this view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_graph_detail, container, false);
        ((Maps_show_path)getActivity()).zoomOutButton.setVisibility(View.INVISIBLE);
        ((Maps_show_path)getActivity()).zoomInButton.setVisibility(View.INVISIBLE);
        ((Maps_show_path)getActivity()).selectTrackButton.setVisibility(View.INVISIBLE);
        speedChart = (LineChartView) view.findViewById(R.id.speed_chart);
        heightChart = (LineChartView) view.findViewById(R.id.height_chart);
        speedChart.setOnValueTouchListener(new SpeedSelectListener());
        heightChart.setOnValueTouchListener(new HeightSelectListener());


        zoomToggle=(TriStateToggleButton)view.findViewById(R.id.tstb_1);
        zoomTypeText=(TextView)view.findViewById(R.id.zoom_type);

        // If this assignment moved below the draw calls, settings would still be null when they
        // read "measurement", and they would throw a NullPointerException.
        settings= getActivity().getSharedPreferences("Settings",Context.MODE_PRIVATE);
        fillSpeedValues();
        drawSpeedChart();
        markerDetailText=(TextView)view.findViewById(R.id.detail_of_marker_click);
        // Stays hidden until a point on either chart is tapped.
        markerDetailText.setVisibility(View.INVISIBLE);
        fillHeightValues();
        drawHeightChart();

        upButton=(ImageView)view.findViewById(R.id.up);
        downButton=(ImageView)view.findViewById(R.id.down);
        leftButton=(ImageView)view.findViewById(R.id.left);
        rightButton=(ImageView)view.findViewById(R.id.right);

        // Switches both charts to vertical zoom and raises each zoom level by one around the
        // centre of its full viewport. The two charts change together, so their views stay
        // matched.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX()
                        , speedChart.getMaximumViewport().centerY()
                        , speedChart.getZoomLevel() + 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX()
                        , heightChart.getMaximumViewport().centerY()
                        , heightChart.getZoomLevel() + 1);
            }
        });

        // Same as the up button but lowers the vertical zoom level by one on both charts.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX()
                        , speedChart.getMaximumViewport().centerY()
                        , speedChart.getZoomLevel() - 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX()
                        , heightChart.getMaximumViewport().centerY()
                        , heightChart.getZoomLevel() - 1);
            }
        });

        // Switches both charts to horizontal zoom and lowers the zoom level by one, around the
        // centre of each full viewport.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX()
                        , speedChart.getMaximumViewport().centerY()
                        , speedChart.getZoomLevel() - 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX()
                        , heightChart.getMaximumViewport().centerY()
                        , heightChart.getZoomLevel() - 1);
            }
        });

        // Switches both charts to horizontal zoom and raises the zoom level by one, so more detail
        // of the x range shows.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX()
                        , speedChart.getMaximumViewport().centerY()
                        , speedChart.getZoomLevel() + 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX()
                        , heightChart.getMaximumViewport().centerY()
                        , heightChart.getZoomLevel() + 1);
            }
        });

        // The starting label matches the toggle's off state, which allows zooming on both axes.
        zoomTypeText.setText(getResources().getString(R.string.Zoom));
        // Maps the three toggle states to a zoom type for both charts and updates the label: off
        // allows both axes, on allows only horizontal and mid allows only vertical. Both charts
        // always get the same setting.
        zoomToggle.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue) {
                switch (toggleStatus) {
                    case off:
                        zoomTypeText.setText(getResources().getString(R.string.Zoom));
                        heightChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                        speedChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                        break;
                    case on:
                        zoomTypeText.setText(getResources().getString(R.string.HorizantalZoom));
                        heightChart.setZoomType(ZoomType.HORIZONTAL);
                        speedChart.setZoomType(ZoomType.HORIZONTAL);
                        break;
                    case mid:
                        zoomTypeText.setText(getResources().getString(R.string.VerticalZoom));
                        heightChart.setZoomType(ZoomType.VERTICAL);
                        speedChart.setZoomType(ZoomType.VERTICAL);
                        break;
                }
            }
        });



        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handles taps on the speed chart. pointIndex is the sample index, so every parallel list must
     * have at least as many entries as the chart has points, or get throws.
     */
    private class SpeedSelectListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            markerDetailText.setVisibility(View.VISIBLE);
            Log.i("Selection Latitude=",String.valueOf(latitudes.get(pointIndex)));
            Log.i("Selection Longitude=",String.valueOf(longitudes.get(pointIndex)));
            Log.i("Selection Speed=",String.valueOf(speeds.get(pointIndex)));
            Log.i("Selection Height=",String.valueOf(heights.get(pointIndex)));
            Log.i("Selection Time=",String.valueOf(times.get(pointIndex)));
            // The panel text is the address, then the speed with its unit, the altitude and the
            // time, one per line, each after its label resource.
            String address=lookupAddress(latitudes.get(pointIndex),longitudes.get(pointIndex));
            markerDetailText.setText(address + "\n" + getResources().getString(R.string.speed_col)+String.valueOf(speeds.get(pointIndex))+" " + speedUnit+"\n"+getResources().getString(R.string.Altitude_col)+String.valueOf(heights.get(pointIndex))+"\n"+getResources().getString(R.string.Time_col)+String.valueOf(times.get(pointIndex)));

        }


        /**
         * Deselecting only logs, so the panel stays visible and keeps the last details shown.
         */
        @Override
        public void onValueDeselected() {
            Log.i("Graph Value Deselect","Value");
        }
    }


    /**
     * Handles taps on the altitude chart with the same behaviour as the speed listener, so a tap
     * on either chart at the same index shows the same details.
     */
    private class HeightSelectListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            markerDetailText.setVisibility(View.VISIBLE);
            Log.i("Selection Latitude=",String.valueOf(latitudes.get(pointIndex)));
            Log.i("Selection Longitude=",String.valueOf(longitudes.get(pointIndex)));
            Log.i("Selection Speed=",String.valueOf(speeds.get(pointIndex)));
            Log.i("Selection Height=",String.valueOf(heights.get(pointIndex)));
            Log.i("Selection Time=",String.valueOf(times.get(pointIndex)));
            String address=lookupAddress(latitudes.get(pointIndex),longitudes.get(pointIndex));
            markerDetailText.setText(address + "\n" + getResources().getString(R.string.speed_col)+String.valueOf(speeds.get(pointIndex))+" " + speedUnit+"\n"+getResources().getString(R.string.Altitude_col)+String.valueOf(heights.get(pointIndex))+"\n"+getResources().getString(R.string.Time_col)+String.valueOf(times.get(pointIndex)));

        }

        @Override
        public void onValueDeselected() {
            Log.i("Graph Value Deselect","Value");
        }

    }

    /**
     * Asks the Geocoder for at most one address at the given position. It builds
     * "adminArea,countryName" and leaves out any part that is null; for example, only a country
     * gives ",Country". An empty or null result returns the Addressnotfound resource string. An
     * IOException returns the empty string after printing the stack trace.
     */
    public String lookupAddress(double latitude, double longitude) {
        String address = "";
        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> list = null;
        try {
            list = geocoder.getFromLocation (
                    latitude, longitude, 1 );
            if (list != null && list.size () > 0) {
                if(list.get(0).getLocality()!=null){list.get(0).getLocality();}
                if(list.get(0).getAdminArea()!=null){address= address + list.get(0).getAdminArea();}
                address= address + "," ;
                if(list.get(0).getCountryName()!=null){ address= address + list.get(0).getCountryName();}
            } else {

                address=getResources().getString(R.string.Addressnotfound);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;


    }
}

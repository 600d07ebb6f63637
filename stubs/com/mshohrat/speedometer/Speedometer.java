// Stand-in for the Speedometer view library (not served here): keeps the speed, maximum, limit and
// unit and draws them as a dial arc with the speed in the middle, red past the limit.
package com.mshohrat.speedometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Speedometer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentSpeed;
    private float maxSpeed = 100f;
    private int speedLimit;
    private String unit = "km/h";
    private int backgroundColor = Color.DKGRAY;
    private int offColor = Color.LTGRAY;

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackGroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setOffColor(int color) {
        offColor = color;
        invalidate();
    }

    public void setCurrentSpeed(float speed) {
        currentSpeed = speed;
        invalidate();
    }

    public void speedTo(float speed) {
        setCurrentSpeed(Math.max(0, Math.min(speed, maxSpeed)));
    }

    public void setSpeedLimit(int limit) {
        speedLimit = limit;
        invalidate();
    }

    public void setmMaxSpeed(float max) {
        maxSpeed = max;
        invalidate();
    }

    public void changeUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        RectF dial = new RectF(8, 8, size - 8, size - 8);
        canvas.drawColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setColor(offColor);
        canvas.drawArc(dial, 135, 270, false, paint);
        paint.setColor(currentSpeed > speedLimit ? Color.RED : Color.WHITE);
        canvas.drawArc(dial, 135, 270 * currentSpeed / maxSpeed, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4);
        canvas.drawText(String.valueOf(Math.round(currentSpeed)), size / 2, size / 2, paint);
        paint.setTextSize(size / 10);
        canvas.drawText(unit, size / 2, size / 2 + size / 6, paint);
    }
}

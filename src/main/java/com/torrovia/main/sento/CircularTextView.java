/*
 * Draws a TextView with its text centred over a filled circle edged by a ring. Each draw uses the
 * larger side as the diameter and squares the view when that diameter changes. It paints the
 * stroke-coloured circle, then a smaller solid-coloured one on top, then the text. The colours and
 * the ring width come from the setters and default to zero.
 */
package com.torrovia.main.sento;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularTextView extends TextView {
    
    private float strokeWidth;
    int solidColor,strokeColor;
    private int appliedDiameter = -1;
    
    public CircularTextView(Context context, AttributeSet attrs, int defStyle){    
        super(context, attrs, defStyle);
    }
    
    public CircularTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public CircularTextView(Context context){
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
    	
        Paint circle_p = new Paint();
        circle_p.setColor(solidColor);
        circle_p.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        Paint stroke_p = new Paint();
        stroke_p.setColor(strokeColor);
        stroke_p.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        int h = this.getHeight();
        int w = this.getWidth();
        
        // A 40×60 view gives a diameter of 60 and a radius of 30.
        int diameter = ((h > w) ? h : w);
        int radius = diameter/2;
        
        // appliedDiameter ensures the size is set only when the diameter changes, not on every
        // frame.
        if (diameter != appliedDiameter) {
            appliedDiameter = diameter;
            this.setHeight(diameter);
            this.setWidth(diameter);
        }

        // With a radius of 30 and strokeWidth of 3 px, the inner circle has radius 27, which
        // leaves a 3 px ring visible.
        canvas.drawCircle(radius, radius, radius, stroke_p);
        canvas.drawCircle(radius, radius, radius-strokeWidth, circle_p);
        super.draw(canvas);
    }

	public void setStrokeWidth(int dp) {
		// Converts dp to pixels, so 2 dp at a density of 1.5 gives 3 px.
		strokeWidth = dp*getContext().getResources().getDisplayMetrics().density;
	}
	public void setStrokeColor(String color) {
		// Color.parseColor throws IllegalArgumentException for an unrecognised string.
		strokeColor = (Color.parseColor(color));
	}
	public void setSolidColor(String color) {
		solidColor = (Color.parseColor(color));
	}


}

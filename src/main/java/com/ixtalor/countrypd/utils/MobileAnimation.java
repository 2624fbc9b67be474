/*
 * Slides two views with one shared TranslateAnimation lasting continueTime ms; when it ends,
 * viewout is hidden.
 */
package com.ixtalor.countrypd.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MobileAnimation {
	public static void mobileAnimation(float fromX,float toXDelta,float fromY,float toY,final int changeX,int continueTime,final View viewout,final View viewin){
		
		// No fillAfter is set, so after the run each view draws at its laid-out place again.
		TranslateAnimation animation = new TranslateAnimation(fromX, toXDelta, fromY, toY); 
		animation.setDuration(continueTime); 
		//这是一个异步回调方法    
		animation.setAnimationListener(new Animation.AnimationListener() { 

		          @Override 
		          public void onAnimationStart(Animation animation) { 

		          } 

		          @Override 
		          public void onAnimationRepeat(Animation animation) { 
		           //每次动画结束后移动view 实现重复位移 

		          //获取当前view的布局位置,控制在动画外position不变   
		            int left = viewout.getLeft(); 
		            int top = viewout.getTop(); 
		            int width = viewout.getWidth(); 

		            // Keeps left, top and width, trims changeX pixels off the height and sets the
		            // bounds directly through layout() after clearing the animation.
		            int height = viewout.getHeight() -changeX; 
		            viewout.clearAnimation();
		            viewout.layout(left,top , left+width, top+height); 
		            
		            //获取当前view的布局位置,控制在动画外position不变   
		            int leftin  = viewin.getLeft(); 
		            int topin  = viewin.getTop(); 
		            int widthin  = viewin.getWidth(); 

		            int heightin  = viewin.getHeight() -changeX; 
		            viewin.clearAnimation();
		            viewin.layout(leftin ,topin, leftin +widthin ,topin+heightin ); 
		           
		          } 

		          @Override 
		          public void onAnimationEnd(Animation animation) {
		        	  viewout.setVisibility(View.GONE);
		          } 

		        }); 
		
		viewout.startAnimation(animation); 

		// The same Animation object, with the listener above, is attached to both views.
		viewin.startAnimation(animation);
		
	}

}

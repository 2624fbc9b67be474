/*
 * Maps a fractional point (width and height as shares of the picture) onto the screen area that a
 * 480x770 picture covers once scaled to fit, and returns pixel x and y as a two-item list.
 */
package com.ixtalor.countrypd.utils;

import java.util.ArrayList;

public class GetAddress {
  public static  ArrayList<Integer> Address;    
  private static int ADD_WIDTH;
  private static int ADD_HEIGHT;
  
  private static int BITMAP_WIDTH =480;//图片的原始宽度
  private static int BITMAP_HEIGHT =770;//图片的原始高度
  /**
   * Screen size is read once when the class loads, so a later change of size is not seen.
   */
  private static int SCREN_WIDTH = ApplicationHelper.getApplicationHelper().getScreenWidth();//屏幕的宽度
  private static int SCREN_HEIGHT = ApplicationHelper.getApplicationHelper().getScreenHeight();//屏幕的高度 
  public static ArrayList getAdd(float width,float height){
	
		
	Address=new ArrayList<Integer>();
	  
	float scr_scale = (float)SCREN_HEIGHT/SCREN_WIDTH;//屏幕的高宽比
	float bitmap_scale = (float)BITMAP_HEIGHT/BITMAP_WIDTH;//图片的高宽比 
	 
	if(bitmap_scale > scr_scale){               //图片的高宽比大于屏幕的高宽比，则在高度上做为判断 
		    // The picture is relatively taller, so it is fitted to the screen height; e.g. a
		    // 480x720 screen gives 480/1.604*1.5 ≈ 448 px of picture width.
		    int WIDTH = (int) (SCREN_WIDTH/bitmap_scale*scr_scale);  //图片缩放后的宽度
		    ADD_WIDTH = (int)(WIDTH*width);  //点击屏幕上的x轴宽度
		    ADD_HEIGHT =  (int) (SCREN_HEIGHT*height);  //点击屏幕上的y轴高度  
		    }else{
		    	 
		    	int HEIGHT = (int) ((float)BITMAP_HEIGHT * SCREN_WIDTH/BITMAP_WIDTH);//图片缩放后的高度
		    	ADD_WIDTH = (int)(SCREN_WIDTH*width);  //点击屏幕上的x轴宽度
		        ADD_HEIGHT =  (int) (HEIGHT*height);  //点击屏幕上的y轴高度  
		    } 
	  
	Address.add(ADD_WIDTH);
	Address.add(ADD_HEIGHT);
	return Address;
  }
}

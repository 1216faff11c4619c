/*
 * Groups three lists of id-and-name pairs for food, price and scene choices, with every id and
 * name kept as a String. The item classes are non-static inner classes, so each one needs an
 * enclosing ChooseWineTheme instance.
 */
package com.raltebex.client.bean;

import java.util.List;

public class ChooseWineTheme {
	public List<FoodlistItem>         foodList;	        //食物的列表
	public List<PricelistItem>      	    priceList;			//价格列表
	public List<ScenelistItem>       		sceneList;         //场景列表
	public class FoodlistItem{
		public String		     food_id;			//食物id
		public String            food_name;			//食物名称
	}
	public class PricelistItem{
        public String            price_id;         //价格id
		public String           price_name;      //价格名称
	}
	public class ScenelistItem{
		public String		 scene_id;	//场景id
		public String		        scene_name;	//场景名称
	}
	
}

/*
 * Holds one restaurant listing, which RestaurantArrayAdapter reads to fill each row. All values
 * are set once by the constructor and only read through getters.
 */
package com.ralroza.check.customlist;

public class CustomRestaurant
{
	private String id;
	private String wait;
	private String crowd;
	private String parking;
	private String name;
	private String address;
	/**
	 * Distance in miles as text; the adapter parses it with Double.valueOf when kilometres are
	 * selected, so it must be numeric.
	 */
	private String miles;
	private String date;
	private String time;
	/**
	 * Passed directly to the row's RatingBar.
	 */
	private float rating;
	/**
	 * The adapter parses this with Integer.valueOf; a value above zero shows the coupon icon.
	 */
	private String coupon;
	
	public CustomRestaurant(String id,
						     String wait,
			                 String crowd,
	                         String parking, 
                             String name,
                             String address,
                             String miles,
                             String date,
                             String time,
                             float rating,
                             String coupon)
	{
		this.id = id;
		this.wait = wait;
		this.crowd = crowd;
		this.parking = parking;
		this.name = name;
		this.address = address;
		this.miles = miles;
		this.date = date;
		this.time = time;
		this.rating = rating;
		this.coupon = coupon;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getWait()
	{
		return wait;
	}
	
	public String getCrowd()
	{
		return crowd;
	}
	
	public String getParking()
	{
		return parking;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public String getMiles()
	{
		return miles;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public float getRating()
	{
		return rating;
	}
	
	public String getCoupon()
	{
		return coupon;
	}
}

/*
 * Holds one fast-food listing with wait, crowd and parking values plus name, address, distance,
 * date, time, rating and coupon. Unlike the other listing types it has no id. All values are set
 * in the constructor and only read through getters.
 */
package com.ralroza.check.customlist;

public class CustomFastFood
{
	/**
	 * Wait is the first constructor argument because no id precedes it.
	 */
	private String wait;
	private String crowd;
	private String parking;
	private String name;
	private String address;
	private String miles;
	private String date;
	private String time;
	private float rating;
	/**
	 * Coupon is kept as text, so a numeric check needs parsing first.
	 */
	private String coupon;
	
	public CustomFastFood(String wait,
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

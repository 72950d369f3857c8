/*
 * Holds one club listing: id, entertainment, crowd, attendance, name, address, distance, date,
 * time, rating and coupon. All are set once in the constructor and only read through getters.
 */
package com.ralroza.check.customlist;

public class CustomClub
{
	private String id;
	private String entertainment;
	private String crowd;
	/**
	 * Attendance takes the slot that cover holds in CustomBar; the constructor order is otherwise
	 * the same.
	 */
	private String attendance;
	private String name;
	private String address;
	private String miles;
	private String date;
	private String time;
	private float rating;
	private String coupon;
	
	/**
	 * Arguments are positional and mostly strings, so swapping two of them still compiles and
	 * shows values in the wrong field.
	 */
	public CustomClub(String id,
					   String entertainment,
			           String crowd,
	                   String attendance, 
                       String name,
                       String address,
                       String miles,
                       String date,
                       String time,
                       float rating,
                       String coupon)
	{
		this.id = id;
		this.entertainment = entertainment;
		this.crowd = crowd;
		this.attendance = attendance;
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
	
	public String getEntertainment()
	{
		return entertainment;
	}
	
	public String getCrowd()
	{
		return crowd;
	}
	
	public String getAttendance()
	{
		return attendance;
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

/*
 * Holds one hotel listing with a vacancy value plus id, name, address, distance, date, time,
 * rating and coupon. All are set once in the constructor and only read through getters.
 */
package com.ralroza.check.customlist;

public class CustomHotel
{
	private String id;
	/**
	 * Vacancy is the only status field; there are no crowd or parking values.
	 */
	private String vacancy;
	private String name;
	private String address;
	private String miles;
	private String date;
	private String time;
	private float rating;
	private String coupon;
	
	public CustomHotel(String id,
			            String vacancy,
						String name,
						String address,
						String miles,
						String date,
						String time,
						float rating,
						String coupon)
	{
		this.id = id;
		this.vacancy = vacancy;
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
	
	public String getVacancy()
	{
		return vacancy;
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

/*
 * Plain holder for a named, timestamped record with a cost, a level, an index and optional arrays.
 * Its fields are public and are written directly or through the two setters.
 */
package jp.ralvavex.ooformation.king8.main;

class DataRecord {
	public int index;
	public String name;
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int cost;
	public int level;
	public ItemRecord[] parts;
	public String[] labels; 
	public int[] keys;
	public String[] tags;
	/**
	 * コンストラクタ
	 */
	public DataRecord(){
		name="";
		year = 0;
	    month = 0;
	    day = 0;
	    hour = 0;
	    minute = 0;
		cost = 0;
		level = 0;
	    parts = null;
		index = 0;
		labels = null;
		tags = null;
		keys = null;
	}
	/**
	 * コンストラクタ
	 * @param name
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param cost
	 */
	public DataRecord(String name, int year, int month, int day, int hour, int minute, int cost)
	{
		// Only the given fields are set here; index, level and the arrays keep the Java defaults
		// of 0 and null, the same values the no-argument constructor sets explicitly.
		this.name = name;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.cost = cost;
	}
	/**
	 * レベル設定関数
	 * @param val
	 */
	public void setLevel( int val)
	{
		level = val;
	}
	/**
	 * インデックス設定関数
	 * @param val
	 */
	public void setIndex( int val)
	{
		index = val;
	}
}

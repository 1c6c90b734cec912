package jp.ralvavex.ooformation.king8.main;

class DataRecord {
	public int index;
	public String name;
	public int baseCount;
	public int attack;
	public int defense;
	public int rank;
	public int group;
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
		baseCount = 0;
	    attack = 0;
	    defense = 0;
	    rank = 0;
	    group = 0;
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
	 * @param so_name
	 * @param so_n
	 * @param so_att
	 * @param so_def
	 * @param so_rnk
	 * @param so_gr
	 * @param so_cost
	 */
	public DataRecord(String so_name, int so_n, int so_att, int so_def, int so_rnk, int so_gr, int so_cost)
	{
		name = so_name;
		baseCount = so_n;
		attack = so_att;
		defense = so_def;
		rank = so_rnk;
		group = so_gr;
		cost = so_cost;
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

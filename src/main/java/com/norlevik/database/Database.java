/*
 * Database is a SQLiteOpenHelper that opens one writable and one readable handle in its
 * constructor and reuses them until close. Generic helpers query, insert, update and delete by
 * column equals value. The user and order methods serialize into rows of the data table and
 * deserialize into the shared Common.user and Common.orderList fields. A row must be saved before
 * loadUser or loadOrderFromDb can fill these fields.
 */
package com.norlevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlevik.data.Order;
import com.norlevik.data.Product;
import com.norlevik.data.User;
import com.norlevik.util.Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Key/value store in one table: an integer key maps to a serialized BLOB. Key 1 holds the user;
 * saveOrder stores a user's order list under the negative of the id it is given, so that no user
 * id meets the user's key.
 */
public class Database extends SQLiteOpenHelper
{
	/**
	 * Both handles are opened once in the constructor and shared by every method, so any call
	 * after close() works on closed handles.
	 */
	private SQLiteDatabase wdb = null;
	private SQLiteDatabase rdb = null;

	public static final String ID = "id";
	public static final String DATA = "data";
	public static final String DATABASE_NAME = "PLATFORM.db";
	public static final String TABLE_NAME = "data";
	public static final String ORDER_TABLE_NAME = "order_data";
	
	private static final String CITYNAME = "cityName";
	private static final String USERID = "user_id";
	
	private static final int ID_USER = 1;
	private static final int ID_ORDER = 2;
	
	public Database(Context context)
	{
		// Schema version is 1 and onUpgrade does nothing, so a version bump would keep the
		// existing table unchanged.
		super(context,DATABASE_NAME,null,1);
		wdb = getWritableDatabase();
		rdb = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// A varchar column gets TEXT affinity in SQLite, so integer keys are stored as text. They
		// then match the string where-arguments built with id + "", for example key -7 stored and
		// looked up as "-7".
		String sql = "create table if not exists " + TABLE_NAME + "(id varchar primary key,data BLOB)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void addValue(int id, byte[] data, String table)
	{
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(DATA, data);
		wdb.insert(TABLE_NAME, null, cv);
	}
	/**
	 * insert on a key that already exists fails the primary key constraint and writes nothing. For
	 * this reason saveUser and saveOrder check isContain before choosing between addValue and
	 * setValue.
	 */
	public void addValue(int id, byte[] data)
	{
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(DATA, data);
		wdb.insert(TABLE_NAME, null, cv);
	}
	
	public void delValue(int id)
	{
		String where = ID + " = ?";
		String[] whereValue = { id + "" };
		wdb.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * update touches only an existing row; with no matching key it changes nothing.
	 */
	public void setValue(int id, byte[] data)
	{
		String where = ID + " = ?";
		String[] whereValue = { id + "" };
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(DATA, data);
		wdb.update(TABLE_NAME, cv, where, whereValue);
	}

	/**
	 * Returns null when no row has this key.
	 */
	public byte[] getValue(int id)
	{
		String where = ID + " = ?";
		String[] whereValue = { id + "" };
		Cursor cursor = rdb.query(TABLE_NAME, null, where, whereValue, null, null, null);
		cursor.moveToFirst();
		byte[] data = null;
		if(cursor.getCount() > 0)
		{
			data = cursor.getBlob(cursor.getColumnIndex(DATA));
		}
		cursor.close();
		return data;
	}

	public boolean isContain(int id)
	{
		String where = ID + " = ?";
		String[] whereValue = { id + "" };
		Cursor cursor = rdb.query(TABLE_NAME, null, where, whereValue, null, null, null);
		boolean rlt = false;
		cursor.moveToFirst();
		if(cursor.getCount() > 0)
		{
			rlt = true;
		}
		cursor.close();
		return rlt;
	}
	

	
	/**
	 * In these helpers the column name is concatenated into the where clause, while the value is
	 * bound as a ? argument.
	 */
	public void addTable( String table,ContentValues cv)
	{
		wdb.insert(table, null, cv);
	}
	
	public void deleteTable(String table, String column,String value)
	{
		String where = column + " = ?";
		String[] whereValue = {value};
		wdb.delete(table, where, whereValue);
	}
	
	public void updateTable(String table,String column,String value, ContentValues cv)
	{
		String where = column + " = ?";
		String[] whereValue = {value};
		wdb.update(table, cv, where, whereValue);
	}
	
	public boolean isCheckValue(String table, String column,String value)
	{
		String where = column + " = ?";
		String[] whereValue = { value };
		Cursor cursor = rdb.query(table, null, where, whereValue, null, null, null);
		boolean rlt = false;
		if(cursor.getCount() > 0)
		{
			rlt = true;
		}
		cursor.close();
		return rlt;
	}
	
	/**
	 * The caller owns the returned cursor and must close it. When both column and value are null,
	 * every row is returned.
	 */
	public Cursor selectTable(String table,String column,String value)
	{
		Cursor cursor = null;
		if(column == null && value == null)
		{
			cursor = rdb.query(table, null, null, null, null, null, null);
		}
		else{
			String where = column + " = ?";
			String[] whereValue = { value };
			cursor = rdb.query(table, null, where, whereValue, null, null, null);
		}

		return cursor;
	}
	
	/**
	 * Runs the given SQL statement as it is.
	 */
	public void createTable(String table,String sql)
	{
		wdb.execSQL(sql);
	}

	@Override
	public void close()
	{
		this.rdb.close();
		this.wdb.close();
	}
	
	/**
	 * If the copy throws IOException, data stays null and a null BLOB is stored under key 1.
	 */
	public void saveUser(User user)
	{
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.write(user.toBytes());
			data = baos.toByteArray();
		}catch(IOException e)
		{
			e.printStackTrace();
		}finally{
			Common.safeCloseOutputStream(dos);
			Common.safeCloseOutputStream(baos);
		}
		if(isContain(ID_USER))
		{
			setValue(ID_USER, data);
		}else{
			addValue(ID_USER, data);
		}
	}
	
	/**
	 * Expects the record to begin with an int id followed by UTF name, logo and end_time. With no
	 * row, Common.user keeps its previous value.
	 */
	public void loadUser()
	{
		if(isContain(ID_USER))
		{
			byte[] data = getValue(ID_USER);
			if(data != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				try
				{
					final int id = dis.readInt();
					final String name = dis.readUTF();
					final String logo = dis.readUTF();
					final String end_time = dis.readUTF();
					User user = new User(id,name,logo,end_time);
					Common.user=user;
				}catch(IOException e)
				{
					e.printStackTrace();
				}finally{
					Common.safeCloseInputStream(dis);
					Common.safeCloseInputStream(bais);
				}
			}
		}
	}
	
	/**
	 * The stored value is an int order count followed by each order's toBytes record back to back,
	 * with no per-order length. For id 7, the row key is -7. orderList must not be null.
	 */
	public void saveOrder(int id,ArrayList<Order> orderList)
	{
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		final int len = orderList.size();
		try {
			dos.writeInt(len);
			for (int i = 0; i < len; i++) {
				Order order = orderList.get(i);
				dos.write(order.toBytes());
			}
			data = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Common.safeCloseOutputStream(dos);
			Common.safeCloseOutputStream(baos);
		}
		if(isContain(-id)){
			setValue(-id, data);
		}else{
			addValue(-id, data);
		}
	}
	
	/**
	 * Clearing first leaves Common.orderList empty when no row exists. Records are parsed inline
	 * rather than through Order.fromBytes, because fromBytes stops after the shop name. If an
	 * IOException occurs partway, the orders read so far stay in the list.
	 */
	public void loadOrderFromDb(int user_id)
	{
		Common.orderList.clear();
		if(isContain(-user_id))
		{
			byte[] data = getValue(-user_id);
			if(data != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				try
				{
					int len = dis.readInt();
					for(int i=0;i<len;i++)
					{
						int orderUserId 		= 	dis.readInt();
						int shop_id 		=	dis.readInt();
						String shopName 	= dis.readUTF();
						int sublen = dis.readInt();
						ArrayList<Product> productList = new ArrayList<Product>();
						for(int j=0;j<sublen;j++ )
						{
							int productId = dis.readInt();
							String logo = dis.readUTF();
							String title = dis.readUTF();
							String num = dis.readUTF();
							String price = dis.readUTF();
							Product product = new Product(title,logo,price,"",num);
							product.setId(productId);
							productList.add(product);
						}
						Order order = new Order(shop_id,shopName,productList);
						order.setUser_id(orderUserId);
						// isAdd 1 marks orders restored from the database.
						order.setIsAdd(1);
						Common.orderList.add(order);
					}
				}catch(IOException e)
				{
					e.printStackTrace();
				}finally{
					Common.safeCloseInputStream(dis);
					Common.safeCloseInputStream(bais);
				}
			}
		}
	}
	
	/**
	 * 清除用户数据
	 */
	public void clearUserData()
	{
		if(isContain(ID_USER)){
			delValue(ID_USER);
		}
	}
	
	/**
	 * 清除订单数据
	 */
	public void clearOrderData(int user_id)
	{
		if(isContain(-user_id)){
			delValue(-user_id);
		}
	}
	
	/**
	 * delete with no matching row does nothing, so this behaves like clearOrderData without the
	 * isContain query.
	 */
	public void clearDatabase(int user_id)
	{
		delValue(-user_id);
	}

}

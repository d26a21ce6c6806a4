/*
 * Describes one online video filter: its kind, a parameter string and a display name. The display
 * name may hold a relative date mark such as ?m-1 or ?y0. replaceMarkStr turns such a mark into a
 * month number or a year computed from the current calendar, and getDisplayNameForShow uses it for
 * the visible label. A month that crosses a year boundary leaves a year offset of -1 or 1 on the
 * filter, which callers read with getProtocalYearOffset and clear with resetProtocalYearOffset.
 */
package com.rennevik.client.data;

import com.rennevik.tools.StringUtils;

import java.util.Calendar;
import java.util.Map;

/**
 * @ClassName OnlineVideoFilter
 * @Description
 * 
 * 所有在线视频过滤条件封装类
 * 
 */
public class OnlineVideoFilter
{

	/**
	 * 年份替换标记+基础
	 */
	public static final String BASE_FILTER_MARK_YEAR = "y";

	/**
	 * 月份替换标记+基础
	 */
	public static final String BASE_FILTER_MARK_MONTH = "m";

	/**
	 * 基础名字
	 */
	public static final String BASE_FILTER_NAME = "base";

	/**
	 * 在第一个基准替换点
	 */
	public static final String BASE_FILTER_REPLACE_MARK = "?";

	/**
	 * entry id
	 */
	public int mEntryId;

	/**
	 * 过滤条件id 节目id 电影id 音乐id
	 */
	public String mDataType;

	/**
	 * 过滤条件类型 有可能是动态添加的 例如按照月分恢复的数据
	 */
	private FilterType mType;

	/**
	 * 过滤参数字符串
	 */
	private String mFilterStr;

	/**
	 * 用于显示的名字
	 */
	private String mDisplayName;

	/**
	 * 根据协议 有些时候需要对年份进行一定程度地修改
	 */
	private int mProtocalYearNumOffset = 0;

	/**
	 * Builds a month mark; for example, offset -1 gives ?m-1, and replaceMarkStr reads the number
	 * back after the two-character prefix.
	 */
	public static String getMonthMarkStr(int offset)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_FILTER_REPLACE_MARK).append(BASE_FILTER_MARK_MONTH)
				.append(offset);
		return sb.toString();
	}

	public static String getYearMarkStr(int offset)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_FILTER_REPLACE_MARK).append(BASE_FILTER_MARK_YEAR)
				.append(offset);
		return sb.toString();
	}

	/**
	 * 替换标记字符串
	 * 
	 * @param value
	 *            带标记的字符串
	 * @return
	 */
	public String replaceMarkStr(String value)
	{
		if (StringUtils.IsEmpty(value))
		{
			return value;
		}
		if (!value.contains(BASE_FILTER_REPLACE_MARK))
		{
			return value;
		}
		String finalStr = value;
		Calendar calendar = Calendar.getInstance();
		int offset = 0;
		// An m anywhere in the string selects the month branch, and it is tested before y, so a
		// value containing both is treated as a month. The text after the first two characters
		// must parse as an int, or Integer.parseInt throws NumberFormatException.
		if (value.contains(BASE_FILTER_MARK_MONTH))
		{
			// 跳过标记前缀 "?m"
			offset = Integer
					.parseInt(value.substring(2));
			// offset是相对于当前月份的offset
			int month = calendar.get(Calendar.MONTH) + 1;
			month = month + offset;
			// Example: current month 2 and mark ?m-3 give -1, wrapped to 11 with year offset -1,
			// result 11; month 11 and ?m2 give 13, wrapped to 1 with offset 1, result 01.
			if (month < 1)
			{
				month = month + 12;
				// This is a side effect on the filter (+1 below when December wraps). A later month
				// that does not wrap leaves it set, so callers clear it with resetProtocalYearOffset.
				mProtocalYearNumOffset = -1;
			}
			else if (month > 12)
			{
				month = month - 12;
				mProtocalYearNumOffset = 1;
			}
			finalStr = String.format("%02d", month);
		}
		else if (value.contains(BASE_FILTER_MARK_YEAR))
		{
			// 跳过标记前缀 "?y"
			offset = Integer
					.parseInt(value.substring(2));
			// Example: ?y-1 gives the current calendar year minus one, as plain digits.
			int year = calendar.get(Calendar.YEAR);
			year = year + offset;
			finalStr = Integer.toString(year);
		}
		return finalStr;
	}

	/**
	 * 过滤种类枚举类型
	 * 
	 */
	public enum FilterType
	{
		/**
		 * 单选 一个组只能选中其中的一个
		 */
		ONE,
		/**
		 * 枚举单选 依次选中一个
		 */
		ONE_BY_ONE,
		/**
		 * 全选
		 */
		ALL,
		/**
		 * 条件性过滤 这种情况下 可能需要设置一些参数
		 */
		CONDITIONAL,
		/**
		 * 未知条件
		 */
		UNKNOW
	}

	/**
	 * 协议传输参数 便于构建protocol
	 * 
	 * @return
	 */
	public Map<String, String> getProtocolParams()
	{
		return null;
	}

	/***
	 * 根据协议 有些时候需要对年份进行一定程度地修改
	 */
	public void resetProtocalYearOffset()
	{
		mProtocalYearNumOffset = 0;
	}

	public int getProtocalYearOffset()
	{
		return mProtocalYearNumOffset;
	}

	/**
	 * Only this constructor sets a display name; the other constructors leave it null.
	 */
	public OnlineVideoFilter()
	{
		mDisplayName = BASE_FILTER_NAME;
		mType = FilterType.UNKNOW;
	}

	public OnlineVideoFilter(int typeInt)
	{
		setFilterType(typeInt);
	}

	public OnlineVideoFilter(FilterType type)
	{
		mType = type;
	}

	/**
	 * Copies id, kind, names and data type; the year offset is not copied and starts at 0. A null
	 * source leaves every field at its default, including a null mType.
	 */
	public OnlineVideoFilter(OnlineVideoFilter filter)
	{
		if (filter != null)
		{
			mEntryId = filter.mEntryId;
			mType = filter.mType;
			mDisplayName = filter.mDisplayName;
			mDataType = filter.mDataType;
			mFilterStr = filter.mFilterStr;
		}
	}

	public String getFilterStr()
	{
		return mFilterStr;
	}

	/**
	 * 带有替换的标记
	 * @return
	 */
	public String getFilterStrReplaceMark()
	{
		return mFilterStr;
	}

	public void setFilterStr(String filterStr)
	{
		mFilterStr = filterStr;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	/**
	 * 获取显示的名字
	 * 
	 * @return
	 */
	public String getDisplayNameForShow()
	{
		String res = "";
		// Marked names are resolved against today's calendar, with 月 appended for month marks, so
		// ?m0 in month 3 shows as 03月. A call here can also set the year offset.
		if (StringUtils.IsEmpty(mDisplayName))
		{
			res = mDisplayName;
		}
		else if (mDisplayName.contains(BASE_FILTER_REPLACE_MARK))
		{
			res = replaceMarkStr(mDisplayName);
			if (mDisplayName.contains(BASE_FILTER_MARK_MONTH))
			{
				res += "月";
			}
		}
		else
		{
			res = mDisplayName;
		}
		return res;
	}

	/**
	 * 获取带有替换标记的名字
	 * 
	 * @return
	 */
	public String getDisplayNameReplaceMark()
	{
		return mDisplayName;
	}

	public void setDisplayName(String DisplayName)
	{
		mDisplayName = DisplayName;
	}

	public int getFilterType()
	{
		// Exchanged as the enum ordinal, which setFilterType(int) maps back; any unknown number
		// becomes UNKNOW.
		return mType.ordinal();
	}

	public void setFilterType(int type)
	{
		if (type == FilterType.ONE.ordinal())
		{
			mType = FilterType.ONE;
		}
		else if (type == FilterType.ONE_BY_ONE.ordinal())
		{
			mType = FilterType.ONE_BY_ONE;
		}
		else if (type == FilterType.ALL.ordinal())
		{
			mType = FilterType.ALL;
		}
		else if (type == FilterType.CONDITIONAL.ordinal())
		{
			mType = FilterType.CONDITIONAL;
		}
		else
		{
			mType = FilterType.UNKNOW;
		}
	}

	public void setFilterType(FilterType type)
	{
		mType = type;
	}

}

/*
 * Stores one list of programmes per day and answers which programme is on now and which comes
 * next. Each key is a calendar set to midnight of its day, and lookups rebuild that key from year,
 * month and day, so any time of day finds the right list. Each list must be in start-time order,
 * because the scan stops at the first programme that starts later than now. getPlayingProgram sets
 * the playing flag, and getNextPlayingProgram reads it, so call getPlayingProgram first.
 */
package com.rennevik.client.app;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelPrograms {

	/**
	 * Keys are matched with GregorianCalendar.equals, so a key stored with a non-midnight time is
	 * never found by the lookups here. ConcurrentHashMap rejects null keys and values.
	 */
	private Map<GregorianCalendar, List<ChannelProgramInfor>>mProgramInforMap = new ConcurrentHashMap<GregorianCalendar, List<ChannelProgramInfor>>();
	
	/**
	 * Keeps only the date fields of the current time, so 14:35 on a given day becomes 00:00 of
	 * that day.
	 */
	public static GregorianCalendar makeTodayCalender(){
		GregorianCalendar cur = new GregorianCalendar();
		int year = cur.get(GregorianCalendar.YEAR);
		int month = cur.get(GregorianCalendar.MONTH);
		int day = cur.get(GregorianCalendar.DAY_OF_MONTH);
		return new GregorianCalendar(year,month,day);
	}
	
	public void addProgramInfor(GregorianCalendar toDate, List<ChannelProgramInfor> dateProgram){
		
		// Null arguments are dropped silently instead of letting the map throw.
		if(toDate != null && dateProgram != null){
			
			// Replaces any list already stored for the same day.
			mProgramInforMap.put(toDate, dateProgram);
		}
	}
	
	public List<ChannelProgramInfor> getProgramsByDate(GregorianCalendar calendar){
		
		if(calendar == null){
			
			return null;
		}
		
		// Drops the hour, minute and second so the key matches one made by makeTodayCalender.
		GregorianCalendar myCalendar = new GregorianCalendar(calendar.get(GregorianCalendar.YEAR),
				calendar.get(GregorianCalendar.MONTH),calendar.get(GregorianCalendar.DAY_OF_MONTH));
		
		return mProgramInforMap.get(myCalendar);
	}
	
	public ChannelProgramInfor getPlayingProgram(){
		
		GregorianCalendar cur = new GregorianCalendar();
		int year = cur.get(GregorianCalendar.YEAR);
		int month = cur.get(GregorianCalendar.MONTH);
		int day = cur.get(GregorianCalendar.DAY_OF_MONTH);
		
		int curHour = cur.get(GregorianCalendar.HOUR_OF_DAY);
		int curMinute = cur.get(GregorianCalendar.MINUTE);
		
		GregorianCalendar checkCalendar = new GregorianCalendar(year,month,day);
		List<ChannelProgramInfor> todayPrograms = mProgramInforMap.get(checkCalendar);
		
		if(todayPrograms != null){
			
			ChannelProgramInfor playingProgram = null;
			for(ChannelProgramInfor programInfor:todayPrograms){
				
				// Example: at 14:05, with starts at 13:30, 14:00 and 14:10, the 13:30 and 14:00
				// entries pass and 14:10 breaks, so the 14:00 programme is chosen. If now is
				// before the first start, null is returned and no flags change.
				if(curHour < programInfor.mStartHour)
				{
					break;
				}else if(curHour == programInfor.mStartHour){
					
					if(curMinute < programInfor.mStartMin){
						break;
					}
				}
				playingProgram = programInfor;
				// Clears the flag on every programme already started; the last one is set back to
				// true below.
				programInfor.setPlayingFlag(false);
			}
			
			if(playingProgram != null){
				playingProgram.setPlayingFlag(true);
			}
			return playingProgram;
		}
		return null;
	}
	
	
	public ChannelProgramInfor getNextPlayingProgram(){
		
		GregorianCalendar checkCalendar = makeTodayCalender();
		List<ChannelProgramInfor> todayPrograms = mProgramInforMap.get(checkCalendar);
		if(todayPrograms != null){
			
			boolean gotFlag = false;
			// Returns the entry right after the first one flagged playing, or null if none is
			// flagged or the flagged one is last.
			for(ChannelProgramInfor programInfor:todayPrograms){
			
				if(gotFlag){
					
					return programInfor;
				}
				
				if(programInfor.isPlaying()){
				
					gotFlag = true;
				}
			}
		}
		
		return null;
	}
}

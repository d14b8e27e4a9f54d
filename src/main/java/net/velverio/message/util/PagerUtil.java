/*
 * Keeps one PagerInfo per thread, created on first get and dropped by clear so a reused thread
 * starts fresh.
 */
package net.velverio.message.util;

import net.velverio.message.pojo.PagerInfo;

public class PagerUtil {
	
	private static final ThreadLocal<PagerInfo> pagerInfo = new ThreadLocal<PagerInfo>();
	
	public static PagerInfo getPagerInfo(){
		if(pagerInfo.get() == null){
			pagerInfo.set(new PagerInfo());
		}
		return pagerInfo.get();
	}
	
	public static void clear(){
		pagerInfo.remove();
	}
	

}

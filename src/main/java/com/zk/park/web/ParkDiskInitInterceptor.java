/*
 * Runs before each edit of a parking lot. It checks that the drive in the configured photo save
 * path exists and has free space. If it does not, it moves the path onto the root with the most
 * free space and writes it back into the properties.
 */
package com.zk.park.web;

import com.zk.common.util.PropertiesUtil;

import java.io.File;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * <b>车场照片保存路径初始化切面类.</b>
 */
@Aspect
public class ParkDiskInitInterceptor {

			/**
	    * <b>拦截车场编辑动作</b>
	    */
	    @Pointcut("execution(* com.zk.park.web.ParkParkingLotAction.edit(..))")  
	    private void anyMethod() {  
	      
	    } 
	   
	    /**
	     * 照片保存路径所在盘符不可用时，改用剩余空间最大的盘符
	     */
	    @Before("anyMethod()")
	    public void before(){ 
	    	String filePath = PropertiesUtil.getValue("park.photoSavePath").replace('/', File.separatorChar);
	    	boolean flag = false;
	    	
	    	File[] listRoots = File.listRoots();  
	        long maxFreeSpace = 0;
	        String rootPath = "";
	        
	        for(File rootFile : listRoots){  
	        	// The path is upper-cased before matching, so a configured "d:/photos" matches the
	        	// root "D:\".
	        	if( filePath.toUpperCase().startsWith(rootFile.getPath()) && rootFile.getFreeSpace() > 0){
	        		flag = true;
	        	}
	            if (maxFreeSpace < rootFile.getFreeSpace()) {
	            	maxFreeSpace = rootFile.getFreeSpace();
	            	rootPath = rootFile.getPath();
	            }
	        } 
		    
			if( ! flag ){
				// Keeps everything after the first separator; e.g. "D:\photos" with best root
				// "C:\" becomes "C:\photos".
				filePath = rootPath + filePath.substring(filePath.indexOf(File.separator)+1);
				
				PropertiesUtil.setProperty("park.photoSavePath", filePath);
			}
	    }
	  

}

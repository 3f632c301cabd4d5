/*
 * Static process helpers. parsePid extracts a pid from the text of a Process object, and
 * killProcess passes it to android.os.Process.killProcess, falling back to destroy. Two more
 * methods list package names from the system ActivityManager. getRunningPackages picks its source
 * by SDK level: running services at level 23 and above, running app process names below it.
 */
package com.ak.util;

import android.app.ActivityManager;

import com.ak.base.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述：进程管理工具类 描述 该工具类主要管理程序运行是主要进程
 */

public final class ProcessUtils {

  private static void killProcess(Process process) {
    int pid = parsePid(process);
    if (pid != 0) {
      try {
        android.os.Process.killProcess(pid);
      } catch (Exception e) {
        try {
          process.destroy();
        } catch (Exception exception) {
          /*不用处理*/
        }
      }
    }
  }

  public static int parsePid(Process process) {
    int pid = 0;
    String strPid = process.toString();
    try {
      // Takes the text between the first '=' and the first ']' of toString; e.g.
      // "Process[pid=1234]" gives 1234. Any parse failure leaves pid at 0.
      strPid = strPid.substring(strPid.indexOf("=") + 1, strPid.indexOf("]"));
      pid = Integer.parseInt(strPid);
    } catch (Exception exception) {
      /*不用处理*/
    }
    return pid;
  }

  private static List getRunningPackages() {
    List pkgs;
    if (AppContext.isSdkAtLeast(23)) {
      pkgs = new ArrayList();
      List running_services = AppContext.getActivityManager().getRunningServices(9999);
      for (int i = 0; i < running_services.size(); i++) {
        ActivityManager.RunningServiceInfo _t = (ActivityManager.RunningServiceInfo) running_services.get(i);
        // Several services can share a package, so each package name is added once.
        if (!pkgs.contains(_t.service.getPackageName()))
          pkgs.add(_t.service.getPackageName());
      }
    } else {
      List<ActivityManager.RunningAppProcessInfo> running_procs = AppContext.getActivityManager().getRunningAppProcesses();
      pkgs = new ArrayList();
      if (running_procs != null) {
        for (ActivityManager.RunningAppProcessInfo proc : running_procs) {
          // Process names are added as they are, without removing duplicates, and a null list
          // yields an empty result.
          pkgs.add(proc.processName);
        }
      }
    }
    return pkgs;
  }

  private static List getRunningServicePackages() {
    List pkgs = new ArrayList();

    List running_services = AppContext.getActivityManager().getRunningServices(9999);

    for (int i = 0; i < running_services.size(); i++) {
      ActivityManager.RunningServiceInfo _t = (ActivityManager.RunningServiceInfo) running_services.get(i);
      if (!pkgs.contains(_t.service.getPackageName()))
        pkgs.add(_t.service.getPackageName());
    }
    return pkgs;
  }
}

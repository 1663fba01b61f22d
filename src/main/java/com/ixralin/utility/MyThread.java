package com.ixralin.utility;

/**
 * SDK工作线程，调用方重写run；等待云端结果时也以它为锁
 */
public class MyThread extends Thread {
}

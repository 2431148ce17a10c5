/*
 * Base type for commands the control service runs, each holding a context it is attached to. Type
 * maps an int code to a command, and Type.newInstance builds the command for code 0 and attaches
 * the context before returning it.
 */
package com.welvevex.bookshare.service;

import android.content.Context;

public abstract class Command {
	public enum Type {
		Upgrade(0),
		/**
		 * MAX's value 1 sizes the command array in ControlService, so it has one slot per real
		 * type.
		 */
		MAX(1);
		
		private int value = 0;
		private Type(int val) {
			this.value = val;
		}
		public int value() {
			return this.value;
		}
		
		/**
		 * Returns null for any code but 0, MAX included, so callers must check for null.
		 */
		public static Command newInstance(int val, Context ctx) {
			Command cmd;
			switch (val) {
			case 0:
				cmd = new JAPUpgradeCommand();
				cmd.attach(ctx);
				break;
				
				default:
					cmd = null;
					break;
			}
			return cmd;
		}
	};
	protected Context context;
	
	public abstract void start();
	public abstract void stop();

	public void attach(Context ctx) {
		this.context = ctx;
	}

	public Context getContext() {
		return this.context;
	}
}

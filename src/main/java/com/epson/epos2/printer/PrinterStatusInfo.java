package com.epson.epos2.printer;

/**
 * Snapshot of printer status, returned by Printer.getStatus and passed to
 * ReceiveListener.onPtrReceive. The setters are private and never called within this class, so the
 * fields change only through access that bypasses Java visibility. An instance built with new
 * keeps every field at 0, and 0 reads as a real state rather than "unknown": connection FALSE,
 * paper PAPER_EMPTY, cover closed, battery BATTERY_LEVEL_0. Only -1 (PARAM_UNSPECIFIED) marks an
 * unset value.
 */
public class PrinterStatusInfo {

	private int connection;
	private int online;
	private int coverOpen;
	private int paper;
	private int paperFeed;
	private int panelSwitch;
	private int waitOnline;
	private int drawer;
	private int errorStatus;
	private int autoRecoverError;
	private int buzzer;
	private int adapter;
	/**
	 * Uses the same numbers as Printer.BATTERY_LEVEL_0 to BATTERY_LEVEL_6, so values can be
	 * compared directly with those constants.
	 */
	private int batteryLevel;
	
    /**
     *  This property displays the current connection status.<br>
	 * <ul>
	 * <li>TRUE:  Printer is connected.</li>
	 * <li>FALSE(=0): Printer is not connected. End printing.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
	public int getConnection()
    {
            return this.connection;
    }
    
    private void setConnection(int val)	
    {
            this.connection = val;
    }
	
    /**
     *  This property indicates whether or not the printer is currently online.<br>
	 * <ul>
	 * <li>TRUE(=1):  Printer is online.</li>
	 * <li>FALSE(=0): Printer is not online. Immediate error.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getOnline()
    {
            return this.online;
    }
    
    private void setOnline(int val)	
    {
            this.online = val;
    }

    /**
     *  This property displays a coverOpen.<br>
	 * <ul>
	 * <li>COVER_OPEN(=1):      Cover is open. Immediate error.</li>
	 * <li>COVER_CLOSE(=0):     Cover closed.</li>
	 * <li>COVER_UNKNOWN(=254): Error occurred, but cover status is unknown.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getCoverOpen()
    {
            // Not a boolean: 254 means the state is unknown. A test such as "!= 0" would treat
            // unknown as open.
            return this.coverOpen;
    }
    
    private void setCoverOpen(int val)	
    {
            this.coverOpen = val;
    }

    /**
     *  This property displays a paper exists or not.<br>
	 * <ul>
	 * <li>PAPER_OK(=1):       Paper is available.</li>
	 * <li>PAPER_NEAR_END(=2): Paper-near-end. Warning error.</li>
	 * <li>PAPER_EMPTY(=0):    Paper-empty. Immediate error.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getPaper()
    {
            // The codes do not follow paper amount: 0 is empty, 1 is OK and 2 is near end. Compare
            // against the exact value rather than testing "> 0".
            return this.paper;
    }
    
    private void setPaper(int val)	
    {
            this.paper = val;
    }

    /**
     *  This property displays state of paper.<br>
	 * <ul>
	 * <li>YES(=1):  Feed button is pushed down.</li>
	 * <li>NO(=0):   Feed button is not pushed down.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getPaperFeed()
    {
            return this.paperFeed;
    }
    
    private void setPaperFeed(int val)	
    {
            this.paperFeed = val;
    }

    /**
     *  This property displays state of panelSwitch.<br>
	 * <ul>
	 * <li>SWITCH_OFF(=0):     Status off.</li>
	 * <li>SWITCH_ON(=1):      Status on.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getPanelSwitch()
    {
            return this.panelSwitch;
    }
    
    private void setPanelSwitch(int val)	
    {
            this.panelSwitch = val;
    }

    /**
     *  This property displays the waitOnline state.<br>
	 * <ul>
	 * <li>SWITCH_OFF(=0):          Immediate error.</li>
	 * <li>SWITCH_ON(=1):           Pausing an error. Status change after responding to error (retry, canceling, etc.)in ReceiveListener.</li>
	 * <li>SWITCH_AUTO_RECOVER(=2): Pausing an error. Status change after recovery in ReceiveListener.</li>
	 * <li>PARAM_UNSPECIFIED(=-1):  Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getWaitOnline()
    {
            return this.waitOnline;
    }
    
    private void setWaitOnline(int val)	
    {
            this.waitOnline = val;
    }

    /**
     *  This property displays state of drawer.<br>
	 * <ul>
	 * <li>DRAWER_HIGH(=0):    Drawer is High or Open.</li>
	 * <li>DRAWER_LOW(=1):     Drawer is Low or Close.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getDrawer()
    {
            return this.drawer;
    }
    
    private void setDrawer(int val)	
    {
            this.drawer = val;
    }
    
    /**
     *  This property displays state of Error.<br>
	 * <ul>
	 * <li>ERR_NONE(=0x00):             No error.</li>
	 * <li>ERR_COVER_OPEN(=0x01):       Cover open.</li>
	 * <li>ERR_CUTTER(=0x02):           Automatic cutter error occurred.</li>
	 * <li>ERR_RECEIPT_END(=0x04):      End of paper detector malfunction.</li>
	 * <li>PARAM_UNSPECIFIED(=-1):          Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getErrorStatus()
    {
            return this.errorStatus;
    }
    
    private void setErrorStatus(int val)	
    {
            this.errorStatus = val;
    }
    
    /**
     *  This property displays state of autoRecover.<br>
	 * <ul>
	 * <li>AUTORECOVER_ERR_NONE(=0x00):            No auto recover.</li>
	 * <li>AUTORECOVER_ERR_MECHANICAL(=0x01):      Mechanical error.</li>
	 * <li>AUTORECOVER_ERR_AUTOCUTTER(=0x02):      Auto cutter error.</li>
	 * <li>AUTORECOVER_ERR_UNRECOVERABLE(=0x04):   Unrecoverable error.</li>
	 * <li>AUTORECOVER_ERR_AUTORECOVER(=0x08):     Auto recoverable error.</li>
	 * <li>PARAM_UNSPECIFIED(=-1):             Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getAutoRecoverError()
    {
            return this.autoRecoverError;
    }
    
    private void setAutoRecoverError(int val)	
    {
            this.autoRecoverError = val;
    }

    /**
     *  This property displays state of buzzer.<br>
	 * <ul>
	 * <li>BUZZER_STOPPED(=0):     The sound is stopped.</li>
	 * <li>BUZZER_BEEPING(=1):     The sound is beeping.</li>
	 * <li>BUZZER_ERROR(=2):       Buzzer operation is error.</li>
	 * <li>PARAM_UNSPECIFIED(=-1): Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getBuzzer()
    {
            return this.buzzer;
    }
    
    private void setBuzzer(int val)	
    {
            this.buzzer = val;
    }
    
    /**
     *  This property displays whether or not an AC adapter is connected.<br>
	 * <ul>
	 * <li>ADAPTER_CONNECT(=1):      AC adapter is connected.</li>
	 * <li>ADAPTER_DISCONNECT(=0):   AC adapter is disconnected.</li>
	 * <li>ADAPTER_UNKNOWN(=254):    Error occurred, but AC adapter status is unknown.</li>
	 * <li>PARAM_UNSPECIFIED(=-1):   Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getAdapter()
    {
            // Not a boolean: 254 means the adapter state is unknown, so test for 1 explicitly when
            // checking for a connected adapter.
            return this.adapter;
    }
    
    private void setAdapter(int val)	
    {
            this.adapter = val;
    }

    /**
     *  This property displays state of batteryLevel.<br>
	 * <ul>
	 * <li>BATTERY_LEVEL_0(=0):    0%</li>
	 * <li>BATTERY_LEVEL_1(=1):    1 - 20%</li>
	 * <li>BATTERY_LEVEL_2(=2):    21 - 50%</li>
	 * <li>BATTERY_LEVEL_3(=3):    51 - 80%</li>
	 * <li>BATTERY_LEVEL_4(=4):    81 - 99%</li>
	 * <li>BATTERY_LEVEL_5(=5):    100%</li>
	 * <li>BATTERY_LEVEL_6(=6):    "print using AC adapter"</li>
	 * <li>PARAM_UNSPECIFIED(=-1):         Incorrect parameter.</li>
	 * </ul>
     */ 
    public int getBatteryLevel()
    {
            return this.batteryLevel;
    }
    
    private void setBatteryLevel(int val)	
    {
            this.batteryLevel = val;
    }
}

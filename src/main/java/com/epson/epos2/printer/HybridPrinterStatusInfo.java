/*
 * Read-only snapshot of thirteen int status values. Each value has a public getter and a private
 * setter, so Java callers can read a snapshot but cannot change it. A field that was never set
 * stays 0. Three getters name the HybridPrinter constants that their values take. Nothing in this
 * class checks that a stored value is one of them.
 */
package com.epson.epos2.printer;

/**
 * Snapshot of hybrid printer status; the native side fills it through the private setters.
 */
public class HybridPrinterStatusInfo {

	/**
	 * Every field here is a plain int with no validation. A setter stores whatever it receives,
	 * and the matching getter returns it unchanged.
	 */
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
	private int insertionWaiting;
	private int removalWaiting;
	private int slipPaper;

    public int getConnection()
    {
            return this.connection;
    }
    
    /**
     * This setter is private, like every setter below. Only this class, reflection or native code
     * can call it, so application code has no way to alter a snapshot.
     */
    private void setConnection(int val)
    {
            this.connection = val;
    }

    public int getOnline()
    {
            return this.online;
    }
    
    private void setOnline(int val)
    {
            this.online = val;
    }

    public int getCoverOpen()
    {
            return this.coverOpen;
    }
    
    private void setCoverOpen(int val)
    {
            this.coverOpen = val;
    }

    public int getPaper()
    {
            return this.paper;
    }
    
    private void setPaper(int val)
    {
            this.paper = val;
    }

    public int getPaperFeed()
    {
            return this.paperFeed;
    }
    
    private void setPaperFeed(int val)
    {
            this.paperFeed = val;
    }

    public int getPanelSwitch()
    {
            return this.panelSwitch;
    }
    
    private void setPanelSwitch(int val)
    {
            this.panelSwitch = val;
    }

    public int getWaitOnline()
    {
            return this.waitOnline;
    }
    
    private void setWaitOnline(int val)
    {
            this.waitOnline = val;
    }

    public int getDrawer()
    {
            return this.drawer;
    }
    
    private void setDrawer(int val)
    {
            this.drawer = val;
    }

    public int getErrorStatus()
    {
            return this.errorStatus;
    }
    
    private void setErrorStatus(int val)
    {
            this.errorStatus = val;
    }

    public int getAutoRecoverError()
    {
            return this.autoRecoverError;
    }
    
    private void setAutoRecoverError(int val)
    {
            this.autoRecoverError = val;
    }

    /**
     * HybridPrinter.INSERTION_WAIT_SLIP, INSERTION_WAIT_VALIDATION, INSERTION_WAIT_MICR or INSERTION_WAIT_NONE.
     */
    public int getInsertionWaiting()
    {
            return this.insertionWaiting;
    }
    
    /**
     * The value is stored as given. Nothing here limits it to the INSERTION_WAIT constants listed
     * on the getter.
     */
    private void setInsertionWaiting(int val)
    {
            this.insertionWaiting = val;
    }

    /**
     * HybridPrinter.REMOVAL_WAIT_PAPER or REMOVAL_WAIT_NONE.
     */
    public int getRemovalWaiting()
    {
            return this.removalWaiting;
    }
    
    /**
     * The value is stored as given. Nothing here limits it to the REMOVAL_WAIT constants listed on
     * the getter.
     */
    private void setRemovalWaiting(int val)
    {
            this.removalWaiting = val;
    }

    /**
     * HybridPrinter.SLIP_PAPER_OK or SLIP_PAPER_EMPTY.
     */
    public int getSlipPaper()
    {
            return this.slipPaper;
    }
    
    /**
     * The value is stored as given. Nothing here limits it to the SLIP_PAPER constants listed on
     * the getter.
     */
    private void setSlipPaper(int val)
    {
            this.slipPaper = val;
    }
}

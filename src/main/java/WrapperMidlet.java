/**
 * Defers TROY's startup: while checkDone is false, start only builds a BuyUICanvas; once true, it
 * runs TROY's start and discards any Exception.
 */
public class WrapperMidlet extends TROY 
{
	BuyUICanvas sucanvas=null;
	boolean checkDone = false;
	
	public void loadDeveloperMidlet()
	{
	

		try{
			super.startApp();
		}	catch(Exception e){}	
	}
	
	
	public void startApp() {
	
		if(!checkDone) {
			sucanvas=new BuyUICanvas(this);
		}
		
		if(checkDone) {
			loadDeveloperMidlet();
		}
	
	}
	
}

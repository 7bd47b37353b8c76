package unnamed;

public interface SelectionListener
{
	public void onKeyPressed( int index );
	
	public void onKeyReleased( int index );
}

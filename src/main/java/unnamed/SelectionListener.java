package unnamed;

public interface SelectionListener
{
	public void onItemSelected( int index );
	
	public void onItemChanged( int index );
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializa o estado.
 */
public interface Persistable
{
	/**
	 * Método de gravação do estado.
	 * @param output stream de gravação do estado
	 */
	public void writeState(final DataOutputStream output) throws IOException;
	
	/**
	 * Método de restauração do estado.
	 * @param input stream de restauração do estado
	 */
	public void readState(final DataInputStream input) throws IOException;
}

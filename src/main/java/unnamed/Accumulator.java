package unnamed;

public final class Accumulator
{
	private int speed;
	private int remainder;

	public Accumulator()
	{
	}

	/**
	 * @param speed unidades por segundo
	 */
	public Accumulator(final int speed)
	{
		setSpeed(speed);
	}

	/**
	 * Define a velocidade de movimento, redefinindo o acumulador atual. Os
	 * movimentos em menos de 1/1000 de unidade se perderão.
	 * 
	 * @param speed unidades por segundo
	 */
	public final void setSpeed(final int speed) {
		setSpeedAndReset(speed, true);
	}

	/**
	 * Define a velocidade de movimento, com controle sobre a redefinição do
	 * acumulador atual. Os movimentos em menos de 1/1000 de unidade se
	 * perderão.
	 * 
	 * @param speed unidades por segundo
	 */
	public final void setSpeedAndReset(final int speed, boolean reset) {
		this.speed = speed;
		if (reset)
		{
			remainder = 0;
		}
	}

	/**
	 * Acumula o tempo fornecido e avança todas as unidades inteiras resultantes
	 * dessa operação.
	 * 
	 * @param deltaTimeMillis tempo decorrido
	 * @return número de unidades associadas ao avanço
	 */
	public final int advance(final int deltaTimeMillis)
	{
		// Speed is in units per second and time in milliseconds, so the product is in thousandths
		// of a unit. Example: speed 150 over 10 ms gives 1500, so 1 unit is returned and 500 is
		// kept. Negative speeds truncate toward zero, so the remainder keeps the sign of the
		// total.
		final int total = remainder + speed * deltaTimeMillis;
		final int result = total / 1000;
		remainder = total % 1000;

		return result;
	}

	public final int getSpeed() {
		return speed;
	}
}

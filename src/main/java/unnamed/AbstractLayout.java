package unnamed;

/**
 * Subclasses place the children of a WidgetGroup. Argument-based adds are rejected unless
 * overridden. removeChild does nothing by default, so only layouts that keep per-child state need
 * to override it.
 */
public abstract class AbstractLayout
{
	/**
	 * Organiza os componentes do contêiner.
	 * @param container container de componentes
	 */
	public abstract void arrange(final WidgetGroup container);

	/**
	 * Define a localização do componente dentro do contêiner associado de acordo com as especificações do layout.
	 * @param component componente a ser mostrado
	 * @param viewport viewport da tela
	 * @return área ocupada pelo componente
	 */
	public abstract Point layoutComponent(final WidgetGroup component, final Point viewport);

	/**
	 * Adiciona um novo componente ao layout. Utilizado para {@link AbstractLayout} que utilizam argumento.
	 * @param container contêiner
	 * @param c componente
	 * @param params argumento do componente para o layout
	 */
	public void addChild(final WidgetGroup container, final FormWidget c, final Object params)
	{
		// Layouts that accept per-child arguments must override this; the default always throws.
		throw new IllegalStateException("Layout doesn't support adding with arguments: " + getClass().getName());
	}
	
	/**
	 * Remove um componente após verificar se algum argumento associado possa exigir limpeza interna do layout.
	 * @param c componente a ser removido
	 */
	public void removeChild(final FormWidget c) { }
}

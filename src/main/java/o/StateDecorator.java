package o;

/**
 * StateDecorator
 */
public interface StateDecorator {

  /**
   * @return the ViewState to use
   */
  ViewState decorate(ViewState viewState);
}

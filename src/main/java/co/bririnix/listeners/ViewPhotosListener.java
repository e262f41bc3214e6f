package co.bririnix.listeners;

/**
 * Single no-argument callback fired when photos should be viewed.
 */
public interface ViewPhotosListener {
 public void onViewPhotosListener();
}

package oz.framework.cp.message;

/**
 * Marks a class of the framework's communication layer.
 */
public interface OZFrameworkConst {
}

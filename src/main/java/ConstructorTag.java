/**
 * Empty type used only as a parameter that selects the non-private constructors.
 */
final class ConstructorTag {}

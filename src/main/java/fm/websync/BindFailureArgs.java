package fm.websync;

/**
 * Arguments for a failed bind.
 */
public class BindFailureArgs extends BaseFailureArgs
{
}

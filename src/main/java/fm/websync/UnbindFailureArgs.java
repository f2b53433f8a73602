package fm.websync;

/**
 * Arguments for a failed unbind.
 */
public class UnbindFailureArgs extends BaseFailureArgs
{
}

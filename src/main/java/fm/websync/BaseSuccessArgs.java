package fm.websync;

/**
 * Base arguments for a successful client request.
 */
public abstract class BaseSuccessArgs extends BaseOutputArgs
{
}

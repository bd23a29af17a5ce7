package unnamed;

import Main.MORANGE;

/**
 * Sends scroll deltas to its target, one step per callSerially pass, until the requested distance
 * has been covered.
 */
public final class ScrollAnimator implements Runnable
{
	private int durationMs;

	private long lastTime = -1;
	private long phaseStart = -1;
	private int travelled;
	private int direction;

	/**
	 * Requested scroll amount
	 */
	private int remaining;

	private int step;

	private ScrollListener target;

	private boolean smooth = false;

	private int phase = 0;
	private int decelCount = 0;

	public boolean idle = true;

	public ScrollAnimator(ScrollListener target)
	{
		this.target = target;
		this.durationMs = 180;
	}

	public ScrollAnimator(ScrollListener target, boolean smooth)
	{
		this.target = target;
		this.smooth = smooth;
		this.durationMs = 180;
	}

	/**
	 * Fling by specific number of pixels
	 * @param deltaX
	 */
	public final void fling(int deltaX)
	{
		// Restarts the animation; target gets a zero delta at once and the first real step comes
		// on the next serial pass.
		this.direction = (deltaX >= 0) ? 1 : -1;
		this.remaining = Math.abs(deltaX);
		this.travelled = 0;
		this.phaseStart = -1;
		this.lastTime = -1;
		this.step = 0;
		this.phase = 0;
		this.decelCount = 0;
		this.idle = false;
		target.onScrolled(0, this);
		MORANGE.instance.display.callSerially(this);
	}

	public final void run()
	{
		long now = System.currentTimeMillis();
		// The first pass counts as zero elapsed time; later passes count at least 1 ms so every
		// step moves.
		int elapsed = lastTime < 0 ? 0 : (int) (now - lastTime);
		if (lastTime >= 0)
		{
			elapsed = Math.max(1, elapsed);
		}

		int delta = 0;
		// Short or smooth scrolls move in steps that grow with elapsed time and finish with one
		// jump to the requested distance after durationMs (180 ms), or once the steps reach it.
		if (smooth || Math.abs(remaining) < 20)
		{
			if (phaseStart < 0)
			{
				phaseStart = now;
			}

			delta = Math.max(1, elapsed * remaining / durationMs) * direction;

			if (now - phaseStart > durationMs || travelled + Math.abs(delta) >= remaining)
			{
				delta = (remaining - travelled) * direction;
				remaining = 0;
				idle = true;
			}
		}
		else if (step < 4)
		{
			// The first four steps crawl by 0, 0, 1, 1 pixels before speeding up.
			delta = (step / 2) * direction;
		}
		else
		{
			if (phaseStart < 0)
			{
				phaseStart = now;
				phase = 1;
			}

			if (phase == 1)
			{
				if (travelled + 10 < remaining)
				{
					delta = Math.max(1, elapsed * remaining / durationMs)
							* direction;
					if (Math.abs(delta) + travelled + 10 >= remaining)
					{
						phase = 2;
						decelCount = 4;
						// The last 10 pixels are held back for the slowing phase, which starts at
						// 4 pixels a step.
						delta = (remaining - travelled - 10) * direction;
					}
				}
				else
				{
					phase = 2;
					decelCount = 4;
					delta = (remaining - travelled - 10) * direction;
				}

			}
			else
			{
				if (remaining > travelled)
				{
					delta = Math.min(decelCount, remaining - travelled) * direction;

					if (decelCount > 1)
					{
						// Every other step takes a pixel off the step, down to 1 pixel.
						if (step % 2 == 0)
						{
							--decelCount;
						}
					}
				}
				else
				{
					delta = (remaining - travelled) * direction;
					remaining = 0;
					idle = true;
				}

			}
		}
		++step;

		// A zero step is bumped to one pixel, so the animation always moves and ends; the last
		// step sends only what is left, which may be nothing.
		if (delta == 0 && !idle)
		{
			delta = direction;
		}

		if (delta != 0)
		{
			lastTime = now;
		}

		target.onScrolled(delta, this);

		travelled += Math.abs(delta);

		if (!idle)
		{
			MORANGE.instance.display.callSerially(this);
		}
	}

}

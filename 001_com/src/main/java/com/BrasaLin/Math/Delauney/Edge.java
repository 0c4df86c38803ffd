package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Edge
{
	// end points of the edge
	public Point3D start = null;
	public Point3D end = null;
	public double dx = 0.0;
	public double dy = 0.0;
	public double length = 0.0;
	public boolean mostlyHorizontal = false;
	
	// status after projection
    public double radius = 0.0;
	public boolean startInside = false;
	public boolean endInside = false;
	public boolean bothInside = false;
	public boolean onPositiveSide = false;

	public Edge(Point3D startPoint, Point3D endPoint, double radiusValue)
	{
    
		// set starting values
		this.radius = Math.max(0.0001, radiusValue);
		this.start = startPoint;
		this.end = endPoint;
		this.dx = endPoint.px - startPoint.px;
		this.dy = endPoint.py - startPoint.py;
		this.length = Math.sqrt(this.dx * this.dx + this.dy * this.dy);
		this.mostlyHorizontal = Math.abs(this.dy) < Math.abs(this.dx);
	}
	public void detach()
	{
		this.start = null;
		this.end = null;
	}
	
	// classification defines the position of the edge with respect to the line
	// projecting in the "dirX" and "dirY" direction from the point "px" and "py"
	public void classify(double px, double py, double dirX, double dirY) throws Exception
	{
		try
		{
			// set inside flags to true if the end points lie close to the projection line
			this.onPositiveSide = false;
			this.startInside = false;
			this.endInside = false;
			this.bothInside = false;
			this.start.project(px, py, dirX, dirY);
			this.end.project(px, py, dirX, dirY);
			if (this.start.projection > 0)
			{
				this.startInside = this.start.distance < this.radius * 0.01;
			}
			if (this.end.projection > 0)
			{
				this.endInside = this.end.distance < this.radius * 0.01;
			}
			if (this.startInside && this.endInside)
			{
				this.bothInside = true;
			}

			// evaluate the intersection of the edge with the projection line
			double den = dirY * this.dx - dirX * this.dy;
			if (Math.abs(den) < 0.0000001)
			{
				return;
			}
			
			// determine the relative position of the intersection with respect to the edge
			double num = dirY * (px - this.start.px) - dirX * (py - this.start.py);
			double edgePosition = num / den;
			if (edgePosition <= 0.0 || edgePosition >= 1.0)
			{
				return;
			}
			
			//  evaluate the side to the edge
			double relPosition = 0.0;
			if (Math.abs(dirX) > 0.01)
			{
				relPosition = (this.start.px - px + edgePosition * this.dx) / dirX;
			}
			else
			{
				relPosition = (this.start.py - py + edgePosition * this.dy) / dirY;
			}
			this.onPositiveSide = relPosition > 0.0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	// check if the edge is near the query point
	public boolean isNear(double px, double py) throws Exception
	{
		try
		{
			// project point on the edge line, and exit if the projection is not on the edge
			double num = this.dx * (px - this.start.px) + this.dy * (py - this.start.py);
			double projection = num / (this.length * this.length);
			if (projection < 0.0 || projection > 1.0)
			{
				return false;
			}
			
			// get the point on the edge closest to the query point
			double rx = this.start.px + projection * (this.end.px - this.start.px);
			double ry = this.start.py + projection * (this.end.py - this.start.py);
			
			// determine the distance between the edge and the query point
			double rsx = rx - px;
			double rsy = ry - py;
			double distance = Math.sqrt(rsx * rsx + rsy * rsy + 1e-40);
			return distance < 0.05 * this.radius;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}

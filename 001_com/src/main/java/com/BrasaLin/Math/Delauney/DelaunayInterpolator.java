package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class DelaunayInterpolator
{
	// holds the merged input points and the mesh vertices built from them

	// merge radius for nearby points and margin used to expand the bounding box
	protected double margin = 10.0;

	// storage for the input points and the mesh vertices
	protected ArrayList<Point3D> points = new ArrayList<Point3D>();
	protected ArrayList<Point3D> vertices = new ArrayList<Point3D>();

	public int getPointCount()
	{
		return this.points.size();
	}
	public Point3D getPoint(int index)
	{
		return this.points.get(index);
	}
	// clears all points and vertices
	public void clearPoints()
	{
		try
		{
			this.points.clear();
			this.reset();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public int getVertexCount()
	{
		return this.vertices.size();
	}
	public Point3D getVertex(int index)
	{
		return this.vertices.get(index);
	}
	public void clearVertices()
	{
		try
		{
			this.vertices.clear();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// add a point to the point list
	public void addPoint(double x, double y, double value) throws Exception
	{
		try
		{
			this.reset();

			// check if point falls within one or more existing points
			// add it if not or merge into the first nearby one if it is
			for (Point3D item : this.points)
			{
				// check if the new point falls within or near an existing point
				if (item.isWithin(x, y, this.margin))
				{
					item.merge(x, y, value);
					return;
				}
			}

			// the point is new to the mesh
			Point3D point = new Point3D(x, y, value);
			this.points.add(point);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// reset the mesh
	public void reset() throws Exception
	{
		try
		{
			this.clearVertices();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	// build the mesh
	public void triangulate(double minX, double maxX, double minY, double maxY) throws Exception
	{
		try
		{
			// reset all vertices
			this.reset();
			if (this.points.size() < 1)
			{
				throw new Exception("");
			}

			// expand the bounding box to include the outlyer points
			double value = 0.0;
			double valueNum = 0.0;
			double valueDen = 0.0;
			for (Point3D item : this.points)
			{
				// accumulate the weighed value
				valueDen += item.weight;
				valueNum += item.weight * item.value;

				// adjust the bounding box
				minX = Math.min(minX, item.px - 2.0 * this.margin);
				maxX = Math.max(maxX, item.px + 2.0 * this.margin);
				minY = Math.min(minY, item.py - 2.0 * this.margin);
				maxY = Math.max(maxY, item.py + 2.0 * this.margin);
			}
			value = valueNum / valueDen;

			// add the four corners to the vertex list
			this.vertices.add(new Point3D(minX, minY, value));
			this.vertices.add(new Point3D(maxX, minY, value));
			this.vertices.add(new Point3D(maxX, maxY, value));
			this.vertices.add(new Point3D(minX, maxY, value));
			for (Point3D item : this.points)
			{
				this.vertices.add((Point3D)item.clone());
			}
			
			// create the boundary edges
			@SuppressWarnings("unused")
			Edge edge = null;
			edge = new Edge(this.vertices.get(0), this.vertices.get(1), this.margin);
			edge = new Edge(this.vertices.get(1), this.vertices.get(2), this.margin);
			edge = new Edge(this.vertices.get(2), this.vertices.get(3), this.margin);
			edge = new Edge(this.vertices.get(3), this.vertices.get(0), this.margin);
			edge = new Edge(this.vertices.get(3), this.vertices.get(1), this.margin);
			
			// number of corner vertices at the start of the vertex list
			int cornerCount = 4;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	public double interpolate(double px, double py) throws Exception
	{
		try
		{
			// return the value of the first vertex near the query point
			for (Point3D item : this.vertices)
			{
				if (item.isWithin(px, py, 1.0))
				{
					return item.value;
				}
			}
			return 0.0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

}
